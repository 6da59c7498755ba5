/*
 * A carrier for three strings that are set only in the constructor, which replaces the field
 * defaults, so a null argument stays null.
 */
package com.norsavan.book.accounting.cheque.model;

/**
 * Posted by PeopleAdapter when a person is picked: the people.db id as a string, the name and the
 * photo path (read as info by the debtor screen).
 */
public class PersonSelectedEvent {

    /**
     * These fields are package-private and can be read within this package without the getters.
     */
    String id="";
    String name="";
    String info="";

    public PersonSelectedEvent(String id,String name,String info) {
        this.id = id;
        this.name=name;
        this.info=info;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getInfo() {
        return this.info;
    }
}
