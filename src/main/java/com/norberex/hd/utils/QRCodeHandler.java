package com.norberex.hd.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.norberex.hd.activities.MerchantPayActivity;

public class QRCodeHandler {
    public static void handleQRCode(Context ctx, final String qrCodeContent) {
        if (TextUtils.isEmpty(qrCodeContent) || ctx == null) {
            return;
        }
        if (qrCodeContent.startsWith("http://") || qrCodeContent.startsWith("https://")) {
            // 处理网址
            handlerWebsite(ctx, qrCodeContent);
        } else if ((qrCodeContent.startsWith("{") && qrCodeContent.endsWith("}"))
                || (qrCodeContent.startsWith("[") && qrCodeContent.endsWith("]"))) {
            // 处理 JSON
            try {
                // Any parse failure is caught below, and JSON without a qrCodeType key is ignored.
                JSONObject object = JSONObject.parseObject(qrCodeContent, JSONObject.class);
                if (object != null && object.containsKey("qrCodeType")) {
                    handlerTTXQRCode(ctx, object);
                }
            } catch (Exception e) {
                // not handle
            }
        }

    }

    private static void handlerWebsite(final Context ctx, final String website) {
        // The browser opens only after the user taps the positive button; the negative button just
        // closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setMessage("是否用浏览器打开该网址?");
        dialog.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                ctx.startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    private static void handlerTTXQRCode(Context ctx, JSONObject object) {
        int qrCodeType = object.getIntValue("qrCodeType");
        // Type 1001 opens merchant payment with the merchant name and code from the code.
        if(qrCodeType == 1001) {
            MerchantPayActivity.Companion.startActivity(ctx, object.getString("mchName"), object.getString("mchCode"));
        }
    }
}
