/*
 * Shows a swipeable full-screen gallery of the images whose strings arrive in the launching
 * intent, with a strip of thumbnails that jump to their page when tapped. onCreate reads the list
 * before building the adapter, because the adapter's page count and its image loads both read that
 * same list. Each page the pager instantiates inflates one item view, adds or replaces its
 * thumbnail in position order, and starts one Glide bitmap load. That load's result fills both the
 * zoomable page image and the thumbnail.
 */
package com.bratedex.reflexwav;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

import junit.framework.Assert;

public class GalleryActivity extends AppCompatActivity {

    public static final String IMAGE_NAME = "images";
    /**
     * Set once in onCreate from the intent; the adapter reads it for getCount and for each page's
     * Glide load, so it must be non-null before setAdapter is called.
     */
    private ArrayList<String> images_nameList;
    public static final String TAG = "GalleryActivity";

    private GalleryPagerAdapter gallery_adapter;
    @BindView(R.id.pager) ViewPager view_pager;
    @BindView(R.id.thumbnails) LinearLayout thumbnailsLayout;
    @BindView(R.id.btn_close) ImageButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Reflex Gallery");
        setContentView(R.layout.activity_gallery);

        view_pager = (ViewPager) findViewById(R.id.pager);
        thumbnailsLayout = (LinearLayout) findViewById(R.id.thumbnails);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Unchecked cast: the caller must put a Serializable ArrayList of String under IMAGE_NAME;
        // an extra of any other type throws ClassCastException here.
        images_nameList = (ArrayList<String>)intent.getSerializableExtra(IMAGE_NAME);
        // Stops the activity with an AssertionFailedError when the extra is absent, instead of
        // letting getCount throw later inside the pager.
        Assert.assertNotNull(images_nameList);

        //set adapter
        gallery_adapter = new GalleryPagerAdapter(this);
        view_pager.setAdapter(gallery_adapter);

        //init
        view_pager.setOffscreenPageLimit(6);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Close clicked");
                GalleryActivity.this.finish();
            }
        });

    }//onCreate

    /**
     * Pages and thumbnails are built lazily, so a thumbnail exists only for positions the pager
     * has instantiated so far.
     */
    class GalleryPagerAdapter extends PagerAdapter {
        Context _context;
        LayoutInflater _inflater;

        public GalleryPagerAdapter(Context context) {
            this._context = context;
            this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return images_nameList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Works only if the item layout's root is a LinearLayout; the object passed in is the
            // root view that instantiateItem returned.
            return v == ((LinearLayout) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            //inflate
            View view;

            // Inflated without attaching so the item's own root is returned rather than the
            // container; it is added by hand on the next line, as PagerAdapter expects before
            // returning.
            view = _inflater.inflate(R.layout.pager_gallery_item, container,
                    false);//view_pager == container. attach to parent now
            container.addView(view);
            int margin = thumbnailsLayout.getPaddingTop();
            // Thumbnails are squares that fit the pager's bottom margin less the strip's top
            // padding above and below; e.g. a bottomMargin of 100 px and padding of 10 px give 80
            // px thumbnails spaced 10 px apart. The cast requires the pager's parent to be a
            // FrameLayout.
            int size = ((FrameLayout.LayoutParams)GalleryActivity.this.view_pager.getLayoutParams()).bottomMargin - margin*2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, margin, 0);//current layout of thumbnails, make is simple,no more
            final ImageView thumb = new ImageView(_context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setLayoutParams(params);

            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_pager.setCurrentItem(position);
                }
            });
            // One thumbnail a position, in position order: a page instantiated again replaces the
            // thumbnail it had.
            thumb.setTag(position);
            thumbnailsLayout.removeView(thumbnailsLayout.findViewWithTag(position));
            int at = 0;
            // Finds the insertion index by skipping thumbnails with smaller positions: with tags
            // 0, 1 and 3 present, position 2 stops at index 2 and lands between 1 and 3. Every
            // child of the strip must carry an Integer tag.
            while (at < thumbnailsLayout.getChildCount()
                    && (Integer) thumbnailsLayout.getChildAt(at).getTag() < position) {
                at++;
            }
            thumbnailsLayout.addView(thumb, at);

            final SubsamplingScaleImageView image = (SubsamplingScaleImageView) view.findViewById(R.id.image);
            // The callback fills the page and its thumbnail from the same bitmap, so both stay
            // blank until the load completes; no failure handler is overridden, so a failed load
            // leaves them blank.
            Glide.with(_context)
                    .load( images_nameList.get(position))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            image.setImage(ImageSource.bitmap(resource));
                            thumb.setImageBitmap(resource);

                        }//onResourceReady
                    });	//Glide

            return view;
        }//instantiateItem

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) 
        {
            // Removes only the page; its thumbnail stays in the strip and is replaced if the pager
            // instantiates that position again.
            container.removeView((LinearLayout) object);
        }
    }//ViewPagerAdapter
}
