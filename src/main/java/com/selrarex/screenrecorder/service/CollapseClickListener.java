/*
 * Collapses the floating widget by showing the service's collapse view and hiding its expanded
 * panel, the reverse of the expanding tap.
 */
package com.selrarex.screenrecorder.service;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {
  final FloatingViewService service;

  CollapseClickListener(FloatingViewService service) {
    this.service = service;
  }

  @Override
  public void onClick(View view) {
    service.collapseView.setVisibility(View.VISIBLE);
    service.expandedContainer.setVisibility(View.GONE);
  }
}
