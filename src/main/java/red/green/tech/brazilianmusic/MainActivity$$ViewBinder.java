/*
 * Looks up the view with id videosListView in the source, casts it and stores it in the activity's
 * recyclerView field, and unbind sets that field back to null.
 */
package red.green.tech.brazilianmusic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videosListView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.videosListView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
