/*
 * Serves two web page commands: showToast shows a short native toast, and actionSheet opens a
 * bottom dialog that lists the given button labels. The dialog's ActionSheetCallback keeps the
 * request's callbackId and passes the chosen index, or -1 on dismiss, to BridgeUtils.sendSuccess.
 * invoke itself always returns null.
 */
package com.talsalio.h5lib.h.toast;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.AppColors;
import com.talsalio.h5lib.bottomsheet.BottomDialog;
import com.talsalio.h5lib.bottomsheet.DialogItemView;
import com.talsalio.h5lib.bottomsheet.SimpleListItem;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

import java.util.ArrayList;
import java.util.List;

public class ToastBridge implements Module {

    @Override
    public String invoke(BridgeHost webView, String command, String message) {
        JSONObject params = JSON.parseObject(message);
        String callbackId = params.getString("callbackId");
        // The command's own fields sit under data, while callbackId is read from the top level.
        params = params.getJSONObject("data");
        if ("showToast".equals(command)) {
            String content = params.getString("content");
            // Null or empty content shows nothing.
            if (!TextUtils.isEmpty(content)) {
                Toast.makeText(webView.getContext(), content, Toast.LENGTH_SHORT).show();
            }
        } else if ("actionSheet".equals(command)) {
            String title = params.getString("title");
            JSONArray arrays = params.getJSONArray("buttons");
            // With no buttons, no dialog opens and no reply is sent for callbackId.
            if (arrays != null && arrays.size() > 0) {
                List<BottomDialog.ListItem> items = new ArrayList<>();
                for (int i = 0; i < arrays.size(); i++) {
                    // Items keep the array order, so a selected position equals the button's index
                    // in buttons; for Copy and Share, choosing Share sends 1.
                    items.add(new SimpleListItem(arrays.getString(i)));
                }
                BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder();
                builder.setTitle(title);
                builder.setTitleColor(AppColors.text_gray);
                builder.setItems(items);
                builder.setDismissOnSelect(true);
                builder.setListener(new ActionSheetCallback(webView, callbackId));
                builder.show(webView.getActivity().getSupportFragmentManager(), BottomDialog.class.getSimpleName());
            }
        }
        return null;
    }

    /**
     * Bound to one callbackId; each selection or dismissal answers that callback with an index
     * object such as {"index":2}.
     */
    static class ActionSheetCallback implements BottomDialog.SelectListener {

        BridgeHost webView;
        String callbackId;

        ActionSheetCallback(BridgeHost webView, String callbackId) {
            this.webView = webView;
            this.callbackId = callbackId;
        }

        @Override
        public void onDismiss() {
            // A dismissal without a choice is reported as index -1.
            sendIndex(-1);
        }

        void sendIndex(int index) {
            JSONObject result = JSON.parseObject("{}");
            result.put("index", index);
            BridgeUtils.sendSuccess(webView, callbackId, result, false);
        }

        @Override
        public void onItemSelected(DialogItemView view) {
            sendIndex(view.getItemPosition());
        }
    }
}
