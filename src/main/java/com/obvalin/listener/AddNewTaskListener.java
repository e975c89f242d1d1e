/*
 * Callbacks for a task form: validation, images, templates, and focusing a field.
 */
package com.obvalin.listener;

public interface AddNewTaskListener {
    public boolean isRequired();

    public void addImage(String imageUrl);

    public void removeImage(int position);

    public void initializeTemplates(String[] templates);

    public boolean checkValidation();

    void focusEditText();
}
