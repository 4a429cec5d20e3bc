/*
 * Copies the required recycler view with id videosListView into FavoriteActivity's recyclerView
 * field on bind, and clears that field again on unbind.
 */
package red.green.tech.brazilianmusic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class FavoriteActivity$$ViewBinder<T extends FavoriteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videosListView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.videosListView, "field 'recyclerView'");
  }

  /**
   * Nulling the field drops the activity's reference to the bound view.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
