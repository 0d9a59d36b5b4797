/*
 * Wraps the message endpoints of MessagesRequest: marking all messages or one message read,
 * fetching a diff, messages by date, a pushed message and two to-do lists, and cancelling pending
 * requests by tag. Each public call builds a fresh MessagesRequest and handles the reply in an
 * anonymous NewcgListener. JSON replies are parsed with Gson into MessagesResult or
 * MessagePushResult and handed to the overloaded updateUIBySucess hooks, while failures go to
 * updateUIByError. The hooks are empty, so a subclass or anonymous override supplies the reaction.
 * The class keeps no state besides the constant TAG.
 */
package com.dordator.android.Logic;

import android.text.TextUtils;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.MessagePushResult;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.MessagesRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 消息
 */
public class MessagesLogic {

    /**
     * Serves as the log tag, and byDate also passes it as the request tag, so it links the by-date
     * request to cancelRequestNewMessage.
     */
    private static final String TAG = "MessagesLogic";

    /**
     * 将消息全部标记为已读
     *
     * @param userID
     */
    public void putAllRead(String userID) {
        // The success body is ignored and only the no-argument updateUIBySucess overload is
        // called, so that hook cannot see what the server returned.
        MessagesRequest request = new MessagesRequest();
        request.putMessageAllRead(userID, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                updateUIBySucess();
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });
    }


    /**
     * 获取消息diff
     *
     * @param userID
     */
    public void diffDate(String userID) {
        MessagesRequest request = new MessagesRequest();
        request.postMessageDiffDate(userID, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                Log.log(TAG, "diffDate==" + json);
                // A null, empty or unparseable body yields null here, and is then reported through
                // the same error hook as a transport failure, built from the
                // HTTP_ERROR_SERVER_RETURN code.
                MessagesResult result = GetMessageResult(json);
                if (result != null) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });
    }


    /**
     * 取消Diff请求新消息
     */
    public static void cancelRequestNewDiff() {
        // Static, so it needs no instance; it cancels requests carrying the tag "Messages_diff",
        // which is a different tag from the TAG that cancelRequestNewMessage uses.
        Log.log(TAG, "取消Diff请求新消息");
        HuaxiaBaseRequest.cancelRequest("Messages_diff");
    }


    /**
     * 获取用户指定时间的消息列表
     *
     * @param userID
     */
    public void byDate(String userID) {
        MessagesRequest request = new MessagesRequest();
        // TAG goes in as the first argument, the same value that cancelRequestNewMessage passes to
        // HuaxiaBaseRequest.cancelRequest.
        request.getMessageByDate(TAG, userID, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                Log.log(TAG, "byDate==" + json);
                MessagesResult result = GetMessageResult(json);
                if (result != null) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });
    }


    /**
     * 反序列化 MessagesResult
     *
     * @param json
     * @return
     */
    private MessagesResult GetMessageResult(String json) {

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches Gson; Gson
        // exceptions are logged and turned into null, so callers only need a null check.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                MessagesResult messagesResult = gson.fromJson(json, MessagesResult.class);
                return messagesResult;
            } catch (Exception e) {
                Log.log(TAG, e);
            }
        }
        return null;
    }


    /**
     * 获取消息列表
     *
     * @param Id
     */
    public void push(String Id) {
        MessagesRequest request = new MessagesRequest();
        request.getMessageByPush(Id, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {

                Log.log(TAG, "push==" + json);
                // The body is parsed as MessagePushResult instead of MessagesResult, so success
                // goes to the MessagePushResult overload of updateUIBySucess.
                MessagePushResult result = GetMessagePushResult(json);
                if (result != null) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });
    }


    /**
     * 反序列化 MessagePushResult
     *
     * @param json
     * @return
     */
    private MessagePushResult GetMessagePushResult(String json) {

        // Same guard and catch as GetMessageResult; the exception is logged inside a prefixed
        // message string.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                return gson.fromJson(json, MessagePushResult.class);
            } catch (Exception e) {
                Log.log(TAG, "GetMessagePushResult==" + e);
            }
        }

        return null;
    }


    /**
     * 调用已读接口
     *
     * @param mid
     */
    public void read(int mid) {
        // Success is only logged and errors are dropped, so neither hook runs for this call.
        MessagesRequest request = new MessagesRequest();
        request.putReadMessages(mid, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                Log.log(TAG, "调用已读接口成功" + json);
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
            }
        });
    }

    /**
     * Takes no user id and logs nothing; parsing and hook dispatch match diffDate, so the result
     * reaches the MessagesResult overload.
     */
    public void getAllToDo() {
        MessagesRequest request = new MessagesRequest();
        request.getAllToDo(new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                MessagesResult result = GetMessageResult(json);
                if (result != null) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });
    }

    /**
     * Handled the same way as getAllToDo, with only the MessagesRequest call differing, so an
     * override of updateUIBySucess cannot tell which of the two produced a result.
     */
    public void getSyncToDo() {
        MessagesRequest request = new MessagesRequest();
        request.getSyncToDo(new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                MessagesResult result = GetMessageResult(json);
                if (result != null) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });
    }


    /**
     * 取消请求新消息
     */
    public void cancelRequestNewMessage() {
        Log.log(TAG, "取消请求新消息");
        HuaxiaBaseRequest.cancelRequest(TAG);
    }


    /**
     * The three success overloads are told apart only by argument type: MessagesResult comes from
     * diffDate, byDate and the to-do calls, MessagePushResult from push, and no argument from
     * putAllRead.
     */
    public void updateUIBySucess(MessagesResult messagesResult) {

    }

    public void updateUIBySucess(MessagePushResult messagePushResult) {

    }

    public void updateUIBySucess() {

    }

    /**
     * Receives both transport errors and unparseable replies from every request here except read.
     */
    public void updateUIByError(RequestBaseResult requestBaseResult) {

    }


}
