/*
 * Turns a fill-in-the-blank question into views inside a FlowLayout, all at construction time. The
 * text is split on spaces into tokens; each token without an underscore becomes a black TextView,
 * and each token containing one becomes an EditText blank. The blanks are collected in question
 * order and handed back by getEditText so callers can read the answers.
 */
package com.dorlatix.renwoxue.learning.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;

import java.util.ArrayList;
import java.util.List;

public class ParseQuestionView {

    private Context mContext;
    private FlowLayout flowLayout;
    /**
     * doing and start drive the single parsing pass and are not reset, so parse runs once per
     * instance.
     */
    private boolean doing = true;
    private int start = 0;
    private List<EditText> mEditText = new ArrayList<EditText>();
    private List<String> mEveryWord = new ArrayList<String>();
    private ViewGroup.MarginLayoutParams lp;

    public ParseQuestionView(Context mContext, final FlowLayout flowLayout, String mQuestionText) {
        this.mContext = mContext;
        this.flowLayout = flowLayout;
        // One LayoutParams object is shared by every view added, giving each the same small
        // margins.
        lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.rightMargin = 5;
        lp.topMargin = 2;
        lp.leftMargin = 5;
        lp.bottomMargin = 2;
        parse(mQuestionText);
    }

    public List<EditText> getEditText() {
        Log.e("TAG", "ParseQuestionView---mEditText.size" + mEditText.size());
        return mEditText;
    }

    private void parse(String mQuestionText) {

        String s = mQuestionText.replace("_", " _ ").replace("<br>", " <br> ").replace("<br/>", " <br/> ").replace("\\n", " \\n ");
        int b_keyPoint;   //关键字的位置

        while (doing) {
            b_keyPoint = s.indexOf(" ", start);    //根据空格去搜索每个单词的开始位置
            if (b_keyPoint != -1) {
                // Consecutive spaces give empty ranges, which are skipped; "a__b" yields a, _, _,
                // b, so each underscore becomes its own blank.
                if (start != b_keyPoint) {
                    String word = s.substring(start, b_keyPoint).trim();
                    mEveryWord.add(word);
                }
                start = b_keyPoint + 1;
            } else {
                // The last token is added even when empty, so text ending in a space or an empty
                // question adds an empty word.
                mEveryWord.add(s.substring(start, s.length()));
                doing = false;
            }
        }
        createView();
    }

    private void createView() {
        for (int i = 0; i < mEveryWord.size(); i++) {

            if (!mEveryWord.get(i).contains("_")) {//普通文本
                TextView wordText = new TextView(mContext);
                // A space is added after each period in the displayed word.
                wordText.setText(mEveryWord.get(i).replace(".", ". "));
                wordText.setTextColor(Color.BLACK);
                wordText.setTextSize(16);
                wordText.setPadding(5, 1, 5, 1);

                if (flowLayout != null) {
                    flowLayout.addView(wordText, lp);
                }
            } else {
                //填空信息
                EditText wordEdit = new EditText(mContext);
                wordEdit.setBackgroundResource(R.drawable.edit_bottom_line);
                wordEdit.setPadding(15, 1, 15, 1);
                wordEdit.setTextSize(16);
                wordEdit.setMinWidth(80);
                wordEdit.setTextColor(Color.BLUE);

                // With no FlowLayout the blank is still created and collected, just not shown.
                if (flowLayout != null) {
                    flowLayout.addView(wordEdit, lp);
                }
                mEditText.add(wordEdit);
            }
        }

    }
}
