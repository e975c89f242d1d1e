/*
 * Wraps the list of custom fields that make up a signup template.
 */
package com.obvalin.model;

import java.util.ArrayList;

public class SignupTemplateData {

    private ArrayList<CustomField> signup_template_items;

    public ArrayList<CustomField> getSignup_template_items() {
        return signup_template_items;
    }

    public void setSignup_template_items(ArrayList<CustomField> signup_template_items) {
        this.signup_template_items = signup_template_items;
    }
}
