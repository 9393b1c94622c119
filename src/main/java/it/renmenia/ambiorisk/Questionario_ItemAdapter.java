/*
 * Feeds Questionario_Item rows to a list view. It inflates questionario_list_item only when no
 * recycled view is passed in. It then fills the name, ambulatorio, mansione and note labels from
 * the item and its m_fdr.
 */
package it.renmenia.ambiorisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Questionario_ItemAdapter extends ArrayAdapter<Questionario_Item> {
	/**
	 * This is the same list given to the superclass, so getView reads the items the adapter was
	 * built with.
	 */
	private ArrayList<Questionario_Item> objects;

	public Questionario_ItemAdapter(Context context, int textViewResourceId,ArrayList<Questionario_Item> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is, and the text set below overwrites its old values.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.questionario_list_item, parent, false);
		}
		Questionario_Item q_item = objects.get(position);
		// For a null item the row keeps its previous text, which on a recycled view belongs to
		// another item.
		if (q_item != null) {
		    TextView tvItem = (TextView) v.findViewById(R.id.tv_nome);
		    
		    if (tvItem != null) {
		    	  tvItem.setText(q_item.m_nome);
		    }
		    tvItem = (TextView) v.findViewById(R.id.tv_ambulatorio);
		    if (tvItem != null) {
		    	  // m_fdr is read without a null check, so each shown item needs an FDR_Item.
		    	  tvItem.setText("Ambulatorio: "+q_item.m_fdr.m_ambulatorio);
		    }
		    tvItem = (TextView) v.findViewById(R.id.tv_mansione);
		    if (tvItem != null) {
		    	  tvItem.setText("Mansione: "+q_item.m_fdr.m_mansione);
		    }
		    tvItem = (TextView) v.findViewById(R.id.tv_data);
		    if (tvItem != null) {
		    	  // The tv_data label shows the FDR note, not the compilation date.
		    	  tvItem.setText("Note: "+q_item.m_fdr.m_note);
		    }
		}
		return v;
	}
	
}
