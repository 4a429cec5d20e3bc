/*
 * Binds YouTubePlayActivity's recyclerView field to the view with id videosListView1 through the
 * finder's required-view lookup, and sets the field back to null on unbind.
 */
package red.green.tech.brazilianmusic;

import android.view.View;

public class YouTubePlayActivity$$ViewBinder<T extends red.green.tech.brazilianmusic.YouTubePlayActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videosListView1, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.videosListView1, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
