/*
 * Binds and unbinds the activity's recycler view field: bind looks up the required view by id
 * through the ButterKnife finder and casts it into the field, and unbind sets the field back to
 * null.
 */
package red.green.tech.brazilianmusic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class UsearchActivity$$ViewBinder<T extends UsearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videosListView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.videosListView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
