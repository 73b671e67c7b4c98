/*
 * Feeds a RecyclerView one row per vent, showing its name, number and size text. Each row has a
 * delete icon that asks for confirmation before handing the vent to fragment.deleteVent. The list
 * is held by reference and replaced only through setVents, which redraws every row.
 */
package com.selnovex.ecoventsystemdesigner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

class VentAdapter extends RecyclerView.Adapter<VentViewHolder> {
  
  private List<Vent> vents;
  final FlipperFragment fragment;
  
  public VentAdapter(FlipperFragment fragment, List<Vent> vents) {
    this.fragment = fragment;
    this.vents = vents;
  }
  
  /**
   * Shows this list instead of the one held so far.
   */
  public void setVents(List<Vent> vents) {
    this.vents = vents;
    // A full refresh is used because the old and new lists are not compared.
    notifyDataSetChanged();
  }
  
  @Override
  public int getItemCount() {
    return vents.size();
  }
  
  @Override
  public void onBindViewHolder(VentViewHolder holder, int position) {
    final Vent vent = vents.get(position);
    holder.ventNameView.setText(vent.name);
    holder.ventNumberView.setText(String.format(Locale.US, "#%d", vent.ventNumber));
    holder.ventDescriptionView.setText(vent.describeSize());
    // The listener is set again on each bind because holders are reused for other positions. It
    // captures the vent bound now, so the dialog deletes that vent even if the list changes
    // meanwhile.
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AlertDialog.Builder(v.getContext())
          .setTitle(String.format(Locale.US, "Delete Vent #%d?", vent.ventNumber))
          .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              fragment.deleteVent(vent);
            }
          })
          .setNegativeButton(R.string.button_cancel, null)
          .setCancelable(true).show();
      }
    });
  }
  
  @Override
  public VentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    
    // Passing false for attachToRoot lets the RecyclerView add the row itself while still applying
    // the parent's layout params.
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_vent, viewGroup, false);
    return new VentViewHolder(fragment, view);
  }
}
