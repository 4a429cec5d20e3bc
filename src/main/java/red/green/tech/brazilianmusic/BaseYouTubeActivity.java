/*
 * Handles YouTube player initialization failures for subclasses. A recoverable error shows the
 * library's error dialog under request code 1, and any other error shows a toast with the
 * formatted result. When that dialog returns with code 1, the subclass's provider is asked to
 * initialize again, with this activity as listener.
 */
package red.green.tech.brazilianmusic;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class BaseYouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{
    /**
     * Subclasses return the player view that initialize is called on again after a recoverable
     * failure.
     */
    protected abstract YouTubePlayer.Provider getProvider();

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage =
                    String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Retry initialization after returning from the error dialog
        if(requestCode == 1){
            YouTubePlayer.Provider provider = getProvider();
            provider.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }
}
