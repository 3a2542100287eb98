package com.alrano.android.assi;

import android.widget.TextView;

/**
 * Nothing is stored while textView is null.
 */
public class MgLogger {
    String[] lines = new String[5];
    int index = 0;
    public TextView textView;
    public void i(String tag, String msg){
        if(textView == null){
            return;
        }

        // ring buffer of the last lines
        lines[index] = tag + msg + "\n";
        index ++;
        // After slot 4 the index wraps to 0, so the oldest line is overwritten next.
        if(index >= lines.length){
            index = 0;
        }

        // index is now the oldest slot, so the kept lines show oldest first.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[(index + i) % lines.length];
            if (line != null) {
                text.append(line);
            }
        }
        textView.setText(text.toString());
    }

}
