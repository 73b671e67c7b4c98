/*
 * Keeps the four views of one row_vent row, found once when the holder is made, so VentAdapter can
 * fill them on each bind without searching the layout again.
 */
package com.selnovex.ecoventsystemdesigner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VentViewHolder extends RecyclerView.ViewHolder {
  
  protected TextView ventNumberView;
  protected TextView ventNameView;
  protected TextView ventDescriptionView;
  protected ImageView deleteButton;
  final FlipperFragment fragment;
  
  public VentViewHolder(FlipperFragment fragment, View itemView) {
    super(itemView);
    this.fragment = fragment;
    ventNumberView = (TextView) itemView.findViewById(R.id.vent_number);
    ventNameView = (TextView) itemView.findViewById(R.id.vent_name);
    ventDescriptionView = (TextView) itemView.findViewById(R.id.vent_description);
    deleteButton = (ImageView) itemView.findViewById(R.id.vent_delete);
  }
}
