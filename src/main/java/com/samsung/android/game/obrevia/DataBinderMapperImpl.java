/*
 * Maps layout resource ids to the binding classes created for them, for the data binding runtime.
 * A static table gives each of thirteen layouts a small case number. getDataBinder looks the
 * layout up, checks that the root view's tag matches that layout's expected tag string exactly,
 * and constructs the matching binding around the view. Unknown layouts yield null, while a known
 * layout with a missing or different tag throws. collectDependencies adds the base adapters mapper
 * from the data binding library so its layouts are resolved as well.
 */
package com.samsung.android.game.obrevia;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.AboutObreViaBinding;
import app.databinding.AboutScreenBindingImpl;
import app.databinding.IconRecyclerBinding;
import app.databinding.IconTextBinding;
import app.databinding.IconTextBindingImpl;
import app.databinding.ImageBindingImpl;
import app.databinding.MainIconBindingImpl;
import app.databinding.PluginsBindingImpl;
import app.databinding.SwitchItemBinding;
import app.databinding.TextBindingImpl;
import app.databinding.TextIconsItemBinding;
import app.databinding.UpdateAllButtonBinding;
import app.databinding.UpdateItemBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by R.layout id and valued 1 to 13, so the case numbers in getDataBinder must stay in
     * step with these values. SparseIntArray.get returns 0 for an absent key, so 0 means an
     * unknown layout and no entry may use it. The constructor argument is only the initial
     * capacity.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(13);

    static {
        // Adding a layout needs a new put with the next unused number and a matching case below;
        // reusing a number would send two layouts to the same binding.
        layoutIds.put(R.layout.about_game_lab_layout, 1);
        layoutIds.put(R.layout.floating_main_icon, 2);
        layoutIds.put(R.layout.floating_settings, 3);
        layoutIds.put(R.layout.floating_settings_item_button_horizontal_button_text, 4);
        layoutIds.put(R.layout.floating_settings_item_button_icon_only, 5);
        layoutIds.put(R.layout.floating_settings_item_button_text_only, 6);
        layoutIds.put(R.layout.floating_settings_item_button_text_superscripticon_icon, 7);
        layoutIds.put(R.layout.floating_settings_item_button_vertical_icon_text, 8);
        layoutIds.put(R.layout.floating_settings_item_main, 9);
        layoutIds.put(R.layout.layout_list_item_tds, 10);
        layoutIds.put(R.layout.plugin_versions_item, 11);
        layoutIds.put(R.layout.plugin_versions_update_button, 12);
        layoutIds.put(R.layout.setting_about_game_lab_header, 13);
    }

    /**
     * The runtime also asks each mapper returned here, so bindings owned by the base adapters
     * module are found even though this table does not list them.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.plugin_versions_item gives 11, while an id not in the table gives
        // 0, which skips the switch and returns null.
        int id = layoutIds.get(layoutId);
        if (id > 0) {
            Object tag = view.getTag();
            // A known layout whose root view carries no tag is treated as an error rather than as
            // an unknown layout, so this throws instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the exact tag string for its own layout. The binding class
            // for each case is fixed here and is not derived from the layout name:
            // floating_settings builds PluginsBindingImpl and layout_list_item_tds builds
            // SwitchItemBinding, so check the case itself when changing one.
            switch (id) {
                case 1:
                    if ("layout/about_game_lab_layout_0".equals(tag)) {
                        return new AboutScreenBindingImpl(bindingComponent, view);
                    }
                    // Any other tag on a view of this layout is rejected here, and every case
                    // below repeats the same check-then-throw pattern.
                    throw new IllegalArgumentException("The tag for about_game_lab_layout is invalid. Received: " + tag);
                case 2:
                    if ("layout/floating_main_icon_0".equals(tag)) {
                        return new MainIconBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_main_icon is invalid. Received: " + tag);
                case 3:
                    if ("layout/floating_settings_0".equals(tag)) {
                        return new PluginsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_settings is invalid. Received: " + tag);
                case 4:
                    if ("layout/floating_settings_item_button_horizontal_button_text_0".equals(tag)) {
                        return new IconTextBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_settings_item_button_horizontal_button_text is invalid. Received: " + tag);
                case 5:
                    if ("layout/floating_settings_item_button_icon_only_0".equals(tag)) {
                        return new ImageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_settings_item_button_icon_only is invalid. Received: " + tag);
                case 6:
                    if ("layout/floating_settings_item_button_text_only_0".equals(tag)) {
                        return new TextBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_settings_item_button_text_only is invalid. Received: " + tag);
                case 7:
                    if ("layout/floating_settings_item_button_text_superscripticon_icon_0".equals(tag)) {
                        return new TextIconsItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_settings_item_button_text_superscripticon_icon is invalid. Received: " + tag);
                case 8:
                    if ("layout/floating_settings_item_button_vertical_icon_text_0".equals(tag)) {
                        return new IconTextBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_settings_item_button_vertical_icon_text is invalid. Received: " + tag);
                case 9:
                    if ("layout/floating_settings_item_main_0".equals(tag)) {
                        return new IconRecyclerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_settings_item_main is invalid. Received: " + tag);
                case 10:
                    if ("layout/layout_list_item_tds_0".equals(tag)) {
                        return new SwitchItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_list_item_tds is invalid. Received: " + tag);
                case 11:
                    if ("layout/plugin_versions_item_0".equals(tag)) {
                        return new UpdateItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for plugin_versions_item is invalid. Received: " + tag);
                case 12:
                    if ("layout/plugin_versions_update_button_0".equals(tag)) {
                        return new UpdateAllButtonBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for plugin_versions_update_button is invalid. Received: " + tag);
                case 13:
                    if ("layout/setting_about_game_lab_header_0".equals(tag)) {
                        return new AboutObreViaBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for setting_about_game_lab_header is invalid. Received: " + tag);
                // Not reached with the current table, since every value it holds has a case; it
                // would fall through to the null return.
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Creates no binding for a set of root views in any case. It throws only when views is
     * non-empty, the layout is in layoutIds and the first view has no tag. It returns null
     * otherwise, including for a null or empty array and for an unknown layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only views[0] is examined; the tags of the remaining views are not checked.
        if (!(views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null)) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
}
