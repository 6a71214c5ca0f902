/*
 * An ICheckable whose isValid always returns true, so every instance passes.
 */
package com.garsarel.shangzheng.view;

public class BaseData implements ICheckable {

    @Override
    public boolean isValid() {
        return true;
    }
}
