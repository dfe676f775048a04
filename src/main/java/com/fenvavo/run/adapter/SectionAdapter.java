/*
 * Merges several adapters into one list, giving each section a header row built by the subclass's
 * getSectionView, followed by the rows of that section's own adapter. Every lookup walks the
 * sections in order, subtracting each section's size (its count plus one header) from the position
 * until the position falls inside one. Header rows use view type 0 and are disabled; each
 * section's own view types are shifted past those of the sections before it.
 */
package com.fenvavo.run.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter extends BaseAdapter{
    /**
     * View type reserved for header rows; item types are numbered above it.
     */
    private static int sectionViewType = 0; // a section view type id

    private List<Section> sections;

    class Section{
        String caption;
        Adapter adapter;

        Section(String caption, Adapter adapter){
            this.caption=caption;
            this.adapter=adapter;
        }
        public Adapter getAdapter() {
            return adapter;
        }    public String getCaption() {
            return caption;
        }}

    public SectionAdapter() {
        sections = new ArrayList<Section>();
    }

    protected abstract View getSectionView(String caption, int position, View convertView, ViewGroup parent);
    public void addSection(int index,String caption, Adapter adapter) {
        sections.add(index,new Section(caption, adapter));
    }
    public void addSection(String caption, Adapter adapter) {
        sections.add(new Section(caption, adapter));
    }
    public boolean areAllItemsSelectable() {
        return false;
    }
    public void clearSection(){
        sections = new ArrayList<Section>();
    }
    public boolean containsSection(String caption){
        boolean flag= false;
        for(int i=0;i<sections.size();i++){
            Section section = sections.get(i);
            if(section.getCaption().equals(caption)){
                flag = true;
                break;
            }
        }
        return flag;
    }
    /**
     * Each section adds one header row to its adapter's count, so sections of 3 and 2 items give 7
     * rows.
     */
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            total += section.adapter.getCount() + 1;
        }
        return total;
    }
    /**
     * With sections of 3 and 2 items, position 4 is past the first section's 4 rows and becomes 0
     * in the second, its header; position 5 maps to that section's item 0. Headers return the
     * Section itself, and positions past the end return null.
     */
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position == 0)
                return (section);
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return (section.adapter.getItem(position - 1));

            position -= size;
        }
        return (null);
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * Item types are offset by 1 plus the type counts of earlier sections: if the first adapter
     * has 1 type and the second has 2, the second's types become 2 and 3. Positions past the end
     * give -1.
     */
    public int getItemViewType(int position) {
        int type = sectionViewType + 1;
        for (Section section : sections) {
            if (position == 0)
                return (sectionViewType);
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return (type + section.adapter.getItemViewType(position - 1));

            position -= size;
            type += section.adapter.getViewTypeCount();
        }
        return (-1);
    }

    public List<Section> getSections() {
        return sections;
    }

    /**
     * Header rows pass the section's index, not the list position, to getSectionView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = 0;
        for (Section section : sections) {
            if (position == 0)
                return (getSectionView(section.caption, i, convertView, parent));
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return (section.adapter.getView(position - 1, convertView, parent));

            position -= size;
            i++;
        }
        return (null);
    }
    /**
     * One type for headers plus each section's own count, matching the offsets handed out by
     * getItemViewType.
     */
    public int getViewTypeCount() {
        int total = 1;
        for (Section section : sections) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != sectionViewType);
    }

    public void removeSection(String caption){
        for(int i=0;i<sections.size();i++){
            Section section = sections.get(i);
            if(section.getCaption().equals(caption)){
                // Only the first section with a matching caption is removed.
                sections.remove(section);
                return;
            }
        }
    }
}
