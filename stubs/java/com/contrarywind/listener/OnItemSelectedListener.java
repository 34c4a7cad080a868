// Stand-in for the Android-PickerView wheel (com.contrarywind), not served: told when the selected row changes.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
