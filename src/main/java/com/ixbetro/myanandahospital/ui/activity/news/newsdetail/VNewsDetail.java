/*
 * Shows one news item handed in by the launching screen. myCodeHere reads a parcelable "response"
 * extra and fills the title, date, writer and body text. It then loads the item's image into a
 * circle with Glide, using a drawable built from the title as the placeholder. The home button
 * closes the screen through the activity transition, and detaching the screen starts any postponed
 * enter transition.
 */
package com.ixbetro.myanandahospital.ui.activity.news.newsdetail;

import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataNewsList;
import com.ixbetro.myanandahospital.utils.CircleTransform;
import com.ixbetro.myanandahospital.utils.DateFormatter;
import com.ixbetro.myanandahospital.utils.Global;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

public final class VNewsDetail extends BaseActivity {
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_news_detail_screen;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.tips_news));
        Parcelable parcelable = getIntent().getParcelableExtra("response");
        // The cast assumes the caller stored a DataNewsList.Response under the "response" key; any
        // other parcelable type fails here with a ClassCastException.
        DataNewsList.Response response = (DataNewsList.Response) parcelable;

        // Set data
        ((TextView) findViewById(R.id.tv_title)).setText(response.getJudul());
        String tanggal = response.getTanggal();
        if (tanggal == null) {
            // A missing date stops setup with an undeclared checked Exception, before the date,
            // writer and body views are filled.
            throw rethrow(new Exception());
        }
        ((TextView) findViewById(R.id.tv_date)).setText(DateFormatter.INSTANCE.format(tanggal, 1, 6));
        ((TextView) findViewById(R.id.tv_writer)).setText(response.getOperator());
        ((TextView) findViewById(R.id.tv_content_news)).setText(response.getIsi());

        // Load image
        com.bumptech.glide.DrawableRequestBuilder<String> request = Glide.with((FragmentActivity) this).load(response.getGambar()).crossFade()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
        // The title is needed again to build the placeholder drawable, so a null title stops the
        // image load with the same undeclared Exception.
        String judul = response.getJudul();
        if (judul == null) {
            throw rethrow(new Exception());
        }
        request.placeholder(Global.INSTANCE.textToDrawable(judul))
                .bitmapTransform(new Transformation[]{new CircleTransform(VNewsDetail.this)})
                .into((ImageView) findViewById(R.id.iv_news));
    }

    @Override
    protected void onDetachScreen() {
        supportStartPostponedEnterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            // Finishing after the transition lets a shared-element exit animation run instead of a
            // plain finish.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is; the
        // declared RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
