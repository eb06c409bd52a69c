/*
 * Supplies guide pages to a ViewPager, one per title. Each page is inflated from guide_page and
 * filled with the title and text at the same index. An image is added only for positions inside
 * the images array, so images may be shorter than titles, while texts must be at least as long.
 * The page view itself is the item key, which isViewFromObject and destroyItem rely on.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.eldazo.exocobio.R;

/** One guide page per title: the title, the text, and the image where one is given. */
public class GuidePagerAdapter extends PagerAdapter {
    public final LayoutInflater inflater;
    public final int[] titles;
    public final int[] images;
    public final int[] texts;

    public GuidePagerAdapter(LayoutInflater inflater, int[] titles, int[] images, int[] texts) {
        this.inflater = inflater;
        this.titles = titles;
        this.images = images;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.guide_page, container, false);
        ((TextView) page.findViewById(R.id.guide_title)).setText(titles[position]);
        ((TextView) page.findViewById(R.id.guide_text)).setText(texts[position]);
        // Pages past the end of images leave the image view at the visibility set in the layout.
        if (position < images.length) {
            ImageView image = (ImageView) page.findViewById(R.id.guide_image);
            image.setImageResource(images[position]);
            image.setVisibility(View.VISIBLE);
        }
        // The adapter must add the page to the container itself, because ViewPager expects
        // instantiateItem to do so.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
