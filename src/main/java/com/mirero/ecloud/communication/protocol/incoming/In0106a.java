/*
 * Decodes the reply describing contact directory versions, filling a ContactAck with per-table
 * version-control types, download permissions, incremental paths, request parameters and
 * timestamps for departments, department-user links and users. decode stops after the error code
 * unless that code is 0.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ContactAck;

/**
 * 通讯录版本信息回复（部门、部门用户关系、用户）
 */
public class In0106a extends IncomingMessage {

    private int result;

    /**
     * Filled in place by decode, so after a nonzero result it keeps whatever the ContactAck
     * constructor set.
     */
    private ContactAck contactAck = new ContactAck();

    @Override
    public void messageReceived(ECloudSession session) {

    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        int position = 0;

        // 应用类型  2
        byte[] apptypeb = new byte[2];
        System.arraycopy(this.body, position, apptypeb, 0, apptypeb.length);
        position += apptypeb.length;
        // Bytes 0-1 are consumed here so that the error code starts at offset 2.
        bytes2ToInt(apptypeb);

        // 错误代码  4
        byte[] result = new byte[4];
        System.arraycopy(body, position, result, 0, result.length);
        position += result.length;
        // The code is kept in the field, and any nonzero value ends decode at offset 6, so a
        // failure reply needs only its first 6 bytes.
        this.result = bytes4ToInt(result);

        //只有result是0才解以下内容
        if (this.result != 0)
            return;

        // 部门版本控制支持类型  1
        contactAck.typeDept = this.body[position++];
        // 部门用户关系版本控制支持类型  1
        contactAck.typeDeptUser = this.body[position++];
        // 用户版本控制支持类型  1
        contactAck.typeUser = body[position++];
        // 	部门允许下载  1
        contactAck.downLoadDept = body[position++];
        // 部门用户关系允许下载  1
        contactAck.downLoadDeptUser = body[position++];
        // 用户允许下载  1
        contactAck.downLoadUser = body[position++];

        // 部门增量接口状态  100
        byte[] pathDept = new byte[100];
        // The six flag bytes before this are copied directly from offsets 6-11, so the first
        // 100-byte path starts at 12; the paths start at 12, 133 and 254, and the 21-byte
        // parameters at 112, 233 and 354, all trimmed of padding.
        System.arraycopy(body, position, pathDept, 0, pathDept.length);
        position += pathDept.length;
        contactAck.pathDept = new String(pathDept).trim();
        // 部门增量针对的请求参数  21
        byte[] psdDept = new byte[21];
        System.arraycopy(body, position, psdDept, 0, psdDept.length);
        position += psdDept.length;
        contactAck.psdDept = new String(psdDept).trim();
        // 部门用户关系状增量状态  100
        byte[] pathDeptUser = new byte[100];
        System.arraycopy(body, position, pathDeptUser, 0, pathDeptUser.length);
        position += pathDeptUser.length;
        contactAck.pathDeptUser = new String(pathDeptUser).trim();
        // 部门用户关系针对的请求参数  21
        byte[] psdDeptUser = new byte[21];
        System.arraycopy(body, position, psdDeptUser, 0, psdDeptUser.length);
        position += psdDeptUser.length;
        contactAck.psdDeptUser = new String(psdDeptUser).trim();
        // 用户增量状态  100
        byte[] pathUser = new byte[100];
        System.arraycopy(body, position, pathUser, 0, pathUser.length);
        position += pathUser.length;
        contactAck.pathUser = new String(pathUser).trim();
        // 用户增量针对的请求参数  21
        byte[] psdUser = new byte[21];
        System.arraycopy(body, position, psdUser, 0, psdUser.length);
        position += psdUser.length;
        contactAck.psdUser = new String(psdUser).trim();

        // 部门操作的UTC时间戳  4
        byte[] timeDept = new byte[4];
        // The three timestamps occupy bytes 375-386, so a successful reply needs at least 387
        // bytes or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(body, position, timeDept, 0, timeDept.length);
        position += timeDept.length;
        contactAck.timeDept = bytes4ToInt(timeDept);
        // 部门用户动作的UTC时间戳  4
        byte[] timeDeptUser = new byte[4];
        System.arraycopy(body, position, timeDeptUser, 0, timeDeptUser.length);
        position += timeDeptUser.length;
        contactAck.timeDeptUser = bytes4ToInt(timeDeptUser);
        // 用户操作的UTC时间戳  4
        byte[] timeUser = new byte[4];
        System.arraycopy(body, position, timeUser, 0, timeUser.length);
        position += timeUser.length;
        contactAck.timeUser = bytes4ToInt(timeUser);
    }

}
