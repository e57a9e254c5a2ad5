/*
 * Serializable holder for one discover article, with plain getters and setters, so it can travel
 * inside an Intent extra.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

/**
 * One article of the discover tab. The id also numbers its cover picture and its page on the
 * server.
 */
public class Discover implements Serializable {
    /**
     * Defaults to 0 until set, as does imageId.
     */
    private int id;
    private String name;
    private String content;
    private int imageId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
