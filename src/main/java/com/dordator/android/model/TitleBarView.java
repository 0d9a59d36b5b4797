package com.dordator.android.model;

/**
 * 标题栏
 */
public class TitleBarView {

    /**
     * Every constant here is a non-final static field.
     */
    static public String urlStart = "setnavbar://";

    public static String CONTROLTYPE = "ct"; //控件类型
    public static String STYLE = "s";//控件样式
    public static String DATA = "d";//数据
    public static String SELECTEDINDEX = "si";//选中项
    public static String CALLBACK = "cb";//回调
    public static String POSITION = "p";//按钮位置，l=left(左侧按钮)，m=more(右侧多个按钮)，r=right(右侧单个按钮)
    public static String BTN = "btn";
    public static String L = "l";
    public static String LS = "ls";
    public static String LB = "lb";
    public static String M = "m";
    public static String R = "r";


    /**
     * Each instance describes one control; fontSize stays text in sp rather than a number.
     */
    public int selectedIndex;//选中位置编号
    public String data;//数据
    public String fontColor;//字体颜色
    public String controlType;//按钮类型，btn=button，fff=<font fontcolor=’#fffff’color=’#ffff’</font><font>内容<br/></font>img：图片
    public String fontSize;//字体大小，单位sp
    public String position;//按钮id，表示在第几个位置
    public String callBack;//回调函数
    public String localCall;
}
