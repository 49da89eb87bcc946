/*
 * Read-only wrapper that pairs the answer's status code with the TemplateBean it carries.
 */
package com.obvevex.model.mini.bean;

/** The template server's detail answer: code 0 with the template in data. */
public class TemplateParam {
    private int code;
    private TemplateBean data;

    public int getCode() {
        return code;
    }

    public TemplateBean getData() {
        return data;
    }
}
