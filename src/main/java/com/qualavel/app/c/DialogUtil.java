/*
 * Static helpers for modal alert dialogs and for opening pages in WebViewActivity. Both alert
 * shortcuts build a Pair array of button labels and listeners and pass it to showAlertDialog,
 * which maps the first pair to the positive button and the second to the negative one and shows
 * the dialog at once.
 */
package com.qualavel.app.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.qualavel.app.app.ApiClient;
import com.qualavel.app.pager.WebViewActivity;

public class DialogUtil {

    /**
     * 简单对话框
     * @param context
     * @param title
     * @param msg
     */
    public static AlertDialog showAlert(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        // One OK button; a null listener keeps the default behavior, where a click just closes the
        // dialog.
        return showAlertDialog(context,title,msg, new Pair[]{
           new Pair<String, DialogInterface.OnClickListener>("确定", listener)
        });
    }

    /**
     * 带有回调的弹框
     */
    public static AlertDialog showAlertWithCancel(Context context, String title, String msg, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        return showAlertDialog(context,title,msg, new Pair[]{
                new Pair<String, DialogInterface.OnClickListener>("确定", listener),
                new Pair<String, DialogInterface.OnClickListener>("取消", cancelListener)
        });
    }
    /**
     * 显示alertDialog(可以指定button的文字)
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg, Pair<String,DialogInterface.OnClickListener>[] buttons){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Neither back nor an outside touch closes it; only a button does.
        builder.setCancelable(false);

        // Only the first two pairs are used; a null label falls back to OK or Cancel, and a null
        // or empty array yields a single OK button with no listener.
        if (buttons != null && buttons.length > 0) {
            String text1 = buttons[0].first;
            builder.setPositiveButton(text1 == null ? "确定" : text1, buttons[0].second);
            if (buttons.length > 1) {
                String text2 = buttons[1].first;
                builder.setNegativeButton(text2 == null ? "取消" : text2, buttons[1].second);
            }
        } else {
            builder.setPositiveButton("确定", null);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }


    /**
     * 打开网页、内嵌容器
     * @param context
     * @param url 如果以/开头则在前面拼接 api host
     */
    public static void openWebView(Context context, String url){
        if(!TextUtils.isEmpty(url)){
            // A leading slash marks a path on the API host, e.g. /help becomes the configured host
            // url followed by /help; other urls pass unchanged, and empty or null ones open
            // nothing.
            if(url.charAt(0) == '/'){
                url = ApiClient.getInstance().getConfig().getApiHostUrl() + url;
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

}
