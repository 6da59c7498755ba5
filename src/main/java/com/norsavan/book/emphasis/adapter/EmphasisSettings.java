/*
 * One emphasis setting row; a new instance has an empty time and repeat count "10".
 */
package com.norsavan.book.emphasis.adapter;

public class EmphasisSettings {

    public Integer id;
    public String time;
    public String repeatCount;

    public EmphasisSettings() {

        this.id = 0;
        this.time = "";
        this.repeatCount = "10";
    }

}
