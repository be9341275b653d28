// Stand-in for the X5 document reader view. The served X5 SDK (tbssdk) keeps this class only to
// throw "Current SDK not support TbsReaderView." and its reader engine can't be had here, so this
// class, compiled ahead of the jar's, takes the supported document types and shows the opened
// file's path in place of the rendered document.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends FrameLayout {
    private static final List<String> TYPES = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "epub");
    private final ReaderCallback callback;
    private final TextView content;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
        content = new TextView(context);
        addView(content);
    }

    public boolean preOpen(String fileExt, boolean needDownload) {
        return fileExt != null && TYPES.contains(fileExt.toLowerCase());
    }

    public void openFile(Bundle bundle) {
        content.setText(bundle.getString("filePath"));
    }

    public void onStop() {
        content.setText(null);
    }

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }
}
