package com.privovan.odscanner;

/*
 * One row of the indexed item list: an item (name and second line) or, when index is set, a
 * section header.
 * */
public class Data {
    private String index;
    private String name;
    private String age;

    public Data() {
    }

    public Data(String name, String age) {
        this.name = name;
        this.age = age;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }
}
