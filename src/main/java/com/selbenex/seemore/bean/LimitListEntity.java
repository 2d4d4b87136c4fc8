/*
 * Wraps an ArrayList of LimitEntity, set through the constructor or setList; the no-argument
 * constructor leaves the list null.
 */
package com.selbenex.seemore.bean;

import java.util.ArrayList;

public class LimitListEntity {
    private ArrayList<LimitEntity> list;

    public LimitListEntity(){}

    public LimitListEntity(ArrayList<LimitEntity> list){
        this.list = list;
    }

    public ArrayList<LimitEntity> getList() {
        return list;
    }

    public void setList(ArrayList<LimitEntity> list) {
        this.list = list;
    }
}
