/*
 * A serializable mutable bean for one news item: id, title, content, date and image URL. Each
 * field is null until its setter runs.
 */
package com.telmerio.cyclocity.vls.domain.model.news;

import java.io.Serializable;
import java.util.Date;

/**
 * A news item of the contract.
 */
public class News implements Serializable {
    private String id;
    private String title;
    private String content;
    private Date date;
    /**
     * Stored as plain text; nothing here checks that it is a valid URL.
     */
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        // Stores the Date object it is given, so later changes to that object show here.
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
