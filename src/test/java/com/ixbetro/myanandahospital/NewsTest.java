/*
 * Logs in and opens the news list from the main screen. It checks what the cards show, that a
 * tapped card opens its detail screen, and that the list pages by scrolling and refreshes by
 * pulling down. Titles are read through the Host, and new items are added through its server
 * store.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetro.myanandahospital.ui.activity.news.newsdetail.VNewsDetail;
import com.ixbetro.myanandahospital.widget.TextDrawable;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The health news list and a news item's detail. */
@RunWith(HostRunner.class)
public class NewsTest {

    @Test
    public void newsListShowsPictureTitleDateAndWriterAndACardOpensTheFullText() {
        Host host = new Host();
        host.login();
        host.click(R.id.tv_tips_news);

        assertEquals("Jadwal praktik dokter selama libur Natal", host.texts(R.id.tv_title).get(0));
        assertEquals("15 Desember 2026 09:00", host.texts(R.id.tv_date).get(0));
        assertEquals("Humas", host.texts(R.id.tv_writer).get(0));
        // The picture comes from the server after the placeholder (the title's initials).
        ImageView picture = (ImageView) host.shown(R.id.iv_news).get(0);
        // Polls every 200 ms, for up to 50 rounds (ten seconds), while the initials placeholder is
        // still in place.
        for (int i = 0; i < 50 && picture.getDrawable() instanceof TextDrawable; i++) host.wait(200);
        assertNotNull(picture.getDrawable());
        assertFalse(picture.getDrawable() instanceof TextDrawable);

        // The second card, not the first, so the detail shown must come from the card that was
        // tapped.
        host.shown(R.id.cv_news).get(1).performClick();
        host.settle();
        assertEquals(VNewsDetail.class, host.current().getClass());
        assertEquals("Tips menjaga kesehatan di musim hujan", ((TextView) host.view(R.id.tv_title)).getText().toString());
        assertEquals("08 Desember 2026 08:30", ((TextView) host.view(R.id.tv_date)).getText().toString());
        assertEquals("Humas", ((TextView) host.view(R.id.tv_writer)).getText().toString());
        assertEquals("Cuci tangan dengan sabun, minum air yang cukup, dan istirahat teratur membantu tubuh melawan flu dan diare.",
                ((TextView) host.view(R.id.tv_content_news)).getText().toString());
    }

    @Test
    public void pullToRefreshAndLoadMorePageThroughTheNews() throws Exception {
        Host host = new Host();
        host.login();
        host.click(R.id.tv_tips_news);

        // Two long upward drags reach the end of the list and load the next page; the last title
        // is then the list's final item.
        host.drag(R.id.rv_news, -2500);
        host.drag(R.id.rv_news, -2500);
        List<String> end = host.texts(R.id.tv_title);
        assertEquals("Layanan antrean lewat aplikasi", end.get(end.size() - 1));

        // An item added to the server's news store after the list loaded appears only once the
        // downward drag refreshes from the top, where it lands ahead of the previous first item.
        host.server.add(host.server.store().news, new JSONObject().put("id", "13").put("gambar", "berita1.png")
                .put("judul", "Jam besuk baru").put("tanggal", "2026-12-16 08:00:00").put("isi", "Jam besuk 16.00 - 20.00.")
                .put("operator", "Humas").toString());
        host.drag(R.id.rv_news, 5000);
        assertEquals(List.of("Jam besuk baru", "Jadwal praktik dokter selama libur Natal"), host.texts(R.id.tv_title).subList(0, 2));
    }
}
