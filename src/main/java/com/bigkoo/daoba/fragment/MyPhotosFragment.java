/*
 * Shows a grid of photos from a fixed list of URLs. initPhotoData copies the URLs into imageItems,
 * then the adapter is built over that list and renders each entry with UserPhotoHolder. Taps on
 * the grid are sent to photoListener.
 */
package com.bigkoo.daoba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.fragment.BaseFragment;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.UserPhotoHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的照片
 */
public class MyPhotosFragment extends BaseFragment {
    /**
     * Photo URLs in grid order, refilled by initPhotoData each time the view is created.
     */
    private ArrayList<String> imageItems = new ArrayList<>();
    private GridView photoView;
    private BaseHolderAdapter<String> photoAdapter;

    /**
     * Runs initViews, init and initEvents in that order, because init needs photoView and fills
     * imageItems before setting the adapter.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_myinfo_photo, null);
        initViews();
        init();
        initEvents();
        return mView;
    }

    protected void initViews() {
        photoView = (GridView) findViewById(R.id.photoView);
    }

    protected void init() {
        // 初始化数据
        initPhotoData();
        // The adapter is built over imageItems after initPhotoData has filled it, so the grid has
        // all its entries on the first layout.
        photoAdapter = new BaseHolderAdapter<>(imageItems,
                new ViewHolderCreator<UserPhotoHolder>() {
                    @Override
                    public UserPhotoHolder createHolder() {
                        return new UserPhotoHolder();
                    }
                });
        photoView.setAdapter(photoAdapter);
    }

    private void initPhotoData() {
        // Twenty-six entries with repeats: photo1 to photo9, then photo2 to photo9 twice more,
        // then photo10, so the grid shows the same images several times.
        String[] photosUrl = new String[]{
                "http://server.example/demo/photo/photo1.jpg",
                "http://server.example/demo/photo/photo2.jpg",
                "http://server.example/demo/photo/photo3.jpg",
                "http://server.example/demo/photo/photo4.jpg",
                "http://server.example/demo/photo/photo5.jpg",
                "http://server.example/demo/photo/photo6.jpg",
                "http://server.example/demo/photo/photo7.jpg",
                "http://server.example/demo/photo/photo8.jpg",
                "http://server.example/demo/photo/photo9.jpg",
                "http://server.example/demo/photo/photo2.jpg",
                "http://server.example/demo/photo/photo3.jpg",
                "http://server.example/demo/photo/photo4.jpg",
                "http://server.example/demo/photo/photo5.jpg",
                "http://server.example/demo/photo/photo6.jpg",
                "http://server.example/demo/photo/photo7.jpg",
                "http://server.example/demo/photo/photo8.jpg",
                "http://server.example/demo/photo/photo9.jpg",
                "http://server.example/demo/photo/photo2.jpg",
                "http://server.example/demo/photo/photo3.jpg",
                "http://server.example/demo/photo/photo4.jpg",
                "http://server.example/demo/photo/photo5.jpg",
                "http://server.example/demo/photo/photo6.jpg",
                "http://server.example/demo/photo/photo7.jpg",
                "http://server.example/demo/photo/photo8.jpg",
                "http://server.example/demo/photo/photo9.jpg",
                "http://server.example/demo/photo/photo10.jpg",};
        // Runs on every onCreateView, so a view recreated on the same instance starts from an
        // empty list.
        imageItems.clear();
        imageItems.addAll(Arrays.asList(photosUrl));
    }

    protected void initEvents() {
        photoView.setOnItemClickListener(photoListener);
    }

    private AdapterView.OnItemClickListener photoListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };
}
