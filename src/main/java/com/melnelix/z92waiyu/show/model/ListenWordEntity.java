package com.melnelix.z92waiyu.show.model;

/**
 * @描述 听力挑战的单词（Gson 从 selectListenVideo 的 list 填充）
 */
public class ListenWordEntity {
    private int wordId;     //单词id，与 answerWordIds 比较
    private String word;    //单词
    private boolean select; //是否选中

    public int getWordId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
