/*
 * Draws each Libretto_Item as a row holding its name and its note after "Note: ", reusing a
 * recycled row whenever the list offers one.
 */
package it.renmenia.ambiorisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Libretto_ItemAdapter extends ArrayAdapter<Libretto_Item> {
	/**
	 * The same list passed to the superclass, so getView reads the same items the adapter counts.
	 */
	private ArrayList<Libretto_Item> objects;

	public Libretto_ItemAdapter(Context context, int textViewResourceId, ArrayList<Libretto_Item> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A view is inflated only when none is recycled; false leaves attaching it to the
			// ListView.
			v = vi.inflate(R.layout.libretto_list_item, parent, false);
		}
		Libretto_Item l_item = objects.get(position);
		// A null item leaves whatever text the recycled row already had.
		if (l_item != null) {
			((TextView) v.findViewById(R.id.tv_nome)).setText(l_item.m_nome);
			((TextView) v.findViewById(R.id.tv_note)).setText("Note: "+l_item.m_note);
		}
		return v;
	}

}
