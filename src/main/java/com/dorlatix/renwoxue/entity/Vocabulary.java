/*
 * One term with its definition, Serializable so it can go into Intent or Bundle extras; the
 * no-argument constructor leaves both null, and the other sets term and then definition.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Description:一个词汇: 词条和释义
 */
public class Vocabulary implements Serializable {
    private String term;
    private String definition;

    public Vocabulary() {
    }

    public Vocabulary(String term, String definition) {
        this.term = term;
        this.definition = definition;
    }

    public String getTerm() {
        return term;
    }

    public String getDefinition() {
        return definition;
    }
}
