package com.selnovex.ecoventsystemdesigner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.as;
import android.support.v7.widget.bo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

/**
 * Lists vents and sends confirmed deletions to the fragment.
 */
class VentAdapter extends as {
  
  private List<Vent> vents;
  final FlipperFragment fragment;
  
  /**
   * Keeps a reference to the passed list, not a copy.
   */
  public VentAdapter(FlipperFragment fragment, List vents) {
    this.fragment = fragment;
    this.vents = vents;
  }
  
  /**
   * Shows this list instead of the one held so far.
   */
  public void setVents(List<Vent> vents) {
    this.vents = vents;
    notifyDataSetChanged();
  }
  
  @Override
  public int a() {
    return vents.size();
  }
  
  @Override
  public bo a(ViewGroup viewGroup, int viewType) {
    return createViewHolder(viewGroup, viewType);
  }
  
  @Override
  public void a(bo ventViewHolder, int i) {
    // The cast holds because createViewHolder always returns a VentViewHolder.
    bindVent((VentViewHolder) ventViewHolder, i);
  }
  
  public void bindVent(VentViewHolder holder, int position) {
    // Each bind replaces the delete listener, so a reused row deletes the vent it currently shows.
    final Vent vent = vents.get(position);
    holder.ventNameView.setText(vent.name);
    holder.ventNumberView.setText(String.format(Locale.US, "#%d", vent.ventNumber));
    holder.ventDescriptionView.setText(vent.describeSize());
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Deletion happens only on OK; Cancel or dismissing the dialog does nothing.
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
  
  public VentViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
    
    // Passing false means the parent is used only for layout params and the row is not attached
    // here.
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_vent, viewGroup, false);
    return new VentViewHolder(fragment, view);
  }
}
