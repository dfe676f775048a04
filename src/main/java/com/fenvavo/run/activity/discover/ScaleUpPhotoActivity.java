/*
 * Shows one image full screen and is opened with one of two animations. launch uses a
 * shared-element transition named ScaleUpPhotoActivity:image, the same name onCreate sets on the
 * image view so both ends match. launchScaleUp grows the new screen from the centre of the tapped
 * view. Both pass the image URL in an extra under that same key, and a tap on the root closes the
 * screen.
 */
package com.fenvavo.run.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.fenvavo.run.R;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

public class ScaleUpPhotoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scaleup_photo;
    }

    public static void launch(Activity activity, View transitionView, String url) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, transitionView, "ScaleUpPhotoActivity:image");
        Intent intent = new Intent(activity, ScaleUpPhotoActivity.class);
        intent.putExtra("ScaleUpPhotoActivity:image", url);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void launchScaleUp(Activity activity, View transitionView, String url) {
        // The scale-up starts from the view's centre at zero size; for example, a 200x100 view
        // starts at (100, 50) with size 0x0.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(transitionView,
                transitionView.getWidth() / 2, transitionView.getHeight() / 2, 0, 0);
        Intent intent = new Intent(activity, ScaleUpPhotoActivity.class);

        intent.putExtra("ScaleUpPhotoActivity:image", url);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView mImage = findViewById(R.id.image);
        // This name must equal the one passed to makeSceneTransitionAnimation, or the
        // shared-element transition has no target view.
        ViewCompat.setTransitionName(mImage, "ScaleUpPhotoActivity:image");
        AvatarLoader.getInstance().loadImageScaleTypeCenter(getIntent().getStringExtra("ScaleUpPhotoActivity:image"),
                mImage, AvatarLoader.DEFAULT_OPTIONS);

        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the screen through the same path as the back key.
                ScaleUpPhotoActivity.this.onBackPressed();
            }
        });
    }
}
