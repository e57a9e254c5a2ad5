/*
 * Shows a Discover screen of article cards: a row of topic tabs above a swipe-refresh list, filled
 * only from lists built in code. When the language setting is "zh", setupTypeTabs lays out three
 * tabs that split the screen width, and tapping a tab passes its grid position to loadDiscovers as
 * the topic type. For any other language the tab row is hidden and one fixed English list is
 * shown, whatever type is asked for. onFirstShow builds the tabs and loads type 0. Tapping a row
 * opens DiscoverDetailActivity with that Discover attached, while pull-to-refresh and load-more
 * only end their spinners.
 */
package com.melraren.huihui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.DiscoverDetailActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.adapter.DiscoverAdapter;
import com.melraren.huihui.adapter.TypeGridAdapter;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.Discover;
import com.melraren.huihui.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view and adapter field is assigned in initViews, and onFirstShow and loadDiscovers use
 * them, so initViews has to run before either of those.
 */
public class DiscoverFragment extends BaseLazyFragment {
    private ImageView leftIcon;
    private HorizontalScrollView typeScroll;
    private GridView typeGrid;
    /**
     * Holds the tab labels and the highlighted position; setupTypeTabs refills it from empty each
     * time it runs.
     */
    private TypeGridAdapter typeAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView discoverList;
    /**
     * Backs the list and is also read back by row position when a row is tapped, so its order must
     * match what the list shows.
     */
    private DiscoverAdapter discoverAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews(View view) {
        leftIcon = (ImageView) view.findViewById(R.id.iv_left);
        // The host is cast to MainActivity on every tap, so hosting this fragment in any other
        // activity throws ClassCastException when the icon is pressed.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });

        typeScroll = (HorizontalScrollView) view.findViewById(R.id.type_hsv);

        typeGrid = (GridView) view.findViewById(R.id.gv_type);
        typeAdapter = new TypeGridAdapter(getActivity());
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position doubles as the type passed to loadDiscovers. Tab order in
                // setupTypeTabs (0 育儿, 1 备孕, 2 怀孕) must stay in step with the type branches
                // there.
                typeAdapter.setSelectedPosition(position);
                // The adapter is refreshed right after the selection changes so the grid redraws
                // the highlight on the newly tapped tab.
                typeAdapter.notifyDataSetChanged();
                // Load Discovers
                loadDiscovers(position);
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout_discovers);
        // The spinner travels from 0 down to 48dp, converted to pixels for the device; at a
        // display density of 3 that is 144 px.
        refreshLayout.setProgressViewOffset(false, 0,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing is stopped at once and nothing is reloaded, because the lists come
                // from code and a pull has nothing new to fetch.
                refreshLayout.setRefreshing(false);
            }
        });

        discoverList = (LoadMoreListView) view.findViewById(R.id.list_discovers);
        discoverAdapter = new DiscoverAdapter(getActivity());
        discoverList.setAdapter(discoverAdapter);

        discoverList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // There are no further pages, so each load-more request shows the no-data tip and
                // then clears the loading state so the footer does not spin forever.
                discoverList.showEmptyState(true, getString(R.string.list_nodata_tips));
                discoverList.finishLoading();
            }
        });

        // Item click listener
        discoverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into the adapter's current list, which is
                // whichever type loadDiscovers last set.
                Discover discover = discoverAdapter.getDiscover(position);
                Intent intent = new Intent(getActivity(), DiscoverDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen must read the item back under this exact "DISCOVER" key, and
                // Discover has to be Serializable for the extra to be stored.
                bundle.putSerializable("DISCOVER", discover);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // No list is built here; the first load waits for onFirstShow.
        setReady();
    }

    @Override
    protected void onFirstShow() {
        // setupTypeTabs is called only here, so the tab row reflects the language setting at first
        // show, while each later loadDiscovers reads the setting again.
        setupTypeTabs();
        // Default: parenting type
        loadDiscovers(0);
    }

    /**
     * Later shows and hides do no work; the list keeps whatever type was loaded last.
     */
    @Override
    protected void onShow() {

    }

    @Override
    protected void onFirstHide() {

    }

    @Override
    protected void onHide() {

    }

    private void setupTypeTabs() {
        String language = AppSettings.getLanguage();
        // Only "zh" gets topic tabs; any other value falls through to hiding the row, matching
        // loadDiscovers, which ignores the type outside "zh".
        if (language.equals("zh")) {
            // Clearing first means a repeated call leaves three tabs instead of adding three more.
            typeAdapter.clear();
            typeAdapter.addType("育儿");
            typeAdapter.addType("备孕");
            typeAdapter.addType("怀孕");

            int typeCount = typeAdapter.getCount();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            // Integer division splits the width evenly: 1080 px over 3 tabs gives 360 px each,
            // while 1081 px still gives 360 and leaves 1 px unused at the right.
            int itemWidth = displayMetrics.widthPixels / typeCount;

            // Setting the grid to exactly the screen width puts all columns on screen, so the
            // horizontal scroll view has nothing to scroll.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            typeGrid.setLayoutParams(params);
            typeGrid.setColumnWidth(itemWidth);
            typeGrid.setHorizontalSpacing(0);
            // With no stretching and no spacing, each column stays exactly itemWidth wide, and
            // setting the column count to typeCount keeps every tab on a single row.
            typeGrid.setStretchMode(GridView.NO_STRETCH);
            typeGrid.setNumColumns(typeCount);

            typeAdapter.notifyDataSetChanged();

            // Scrolls the row back to its left edge in case it was left scrolled.
            typeScroll.smoothScrollTo(0, 0);
            typeScroll.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden row takes no space above the list.
            typeScroll.setVisibility(View.GONE);
        }
    }

    private void loadDiscovers(int type) {
        // A new list is built on every call, so the items of the previous type are not carried
        // over.
        List<Discover> discovers = new ArrayList<Discover>();

        String language = AppSettings.getLanguage();

        if (language.equals("zh")) {
            // Type 1 is 备孕, 2 is 怀孕 and 0 is 育儿; any other type matches no branch and leaves the
            // list empty.
            if (type == 1) {
                // 备孕
                Discover discover1 = new Discover();
                // Ids run 1–4 for 备孕, 5–8 for 怀孕 and 9–16 for 育儿, so no two Chinese items share an
                // id.
                discover1.setId(1);
                discover1.setName("基础体温记录得好，宝宝来的会更早");
                discover1.setContent("从五月份正式备孕到怀孕，一共三个月，7月老公出差，没赶上排卵，所以其实怀孕还是挺快了，现在把我的一些经验和症状和姐妹们说说，希望对还在备孕的姐妹有帮助，也祝愿你们快快好孕！\n");
                discover1.setImageId(R.drawable.guide1);

                Discover discover2 = new Discover();
                discover2.setId(2);
                discover2.setName("几月怀孕最好？");
                discover2.setContent("想要知道自己是否受孕成功，就要先了解怀孕有哪些反应，这样才能更及时的得知自己是否怀孕了。\n");
                discover2.setImageId(R.drawable.guide1);

                Discover discover3 = new Discover();
                discover3.setId(3);
                discover3.setName("什么时候吃叶酸才有效");
                discover3.setContent("备孕叶酸什么时候吃叶酸是由喋呤啶、对氨基苯甲酸和谷氨酸等组成的化合物，是一种水溶性B族维生素。叶酸对人体的重要营养作用早在1948年即已得到证实，人类（或其他动物）如缺乏叶酸可引起巨红细胞性贫血以及白细胞减少症，还会导致身体无力、易怒、没胃口以及精神病症状。");
                discover3.setImageId(R.drawable.guide1);

                Discover discover4 = new Discover();
                discover4.setId(4);
                discover4.setName("要个健康宝宝，就吃这些");
                discover4.setContent("备孕期间的饮食是正在准备怀孕的亲们关注的话题，由于食物是获取能量和营养的来源，为了将来能生一个健康的宝宝，大家再也不能沉溺于不健康的饮食中了。喜欢吃快餐的你，喜欢吃烤串儿的他，怎么能生出健康的宝宝呢？接下来就跟着妈网百科一起来看看备孕期的饮食宜忌吧！");
                discover4.setImageId(R.drawable.guide1);

                discovers.add(discover1);
                discovers.add(discover2);
                discovers.add(discover3);
                discovers.add(discover4);
            } else if (type == 2) {
                // 怀孕
                Discover discover1 = new Discover();
                discover1.setId(5);
                discover1.setName("怀孕做彩超还是B超？");
                discover1.setContent("准妈妈们在怀孕之后都需要做孕期检查探测胎儿的情况，以查出胎儿是否有畸变或缺陷，以便及时治疗。不过，对是做彩超还是B超这个问题，却让很多准妈妈们纠结。对此，我们不妨先来了解下彩超和B超的区别。");
                discover1.setImageId(R.drawable.guide1);

                Discover discover2 = new Discover();
                discover2.setId(6);
                discover2.setName("远离不良习惯，避免胎儿畸形");
                discover2.setContent("怀孕的头3个月是胎儿发育的关健阶段，这个时候的孕妈在生活中要特别注意远离这几个不良习惯。否则，可能会导致胎儿畸形！");
                discover2.setImageId(R.drawable.guide1);

                Discover discover3 = new Discover();
                discover3.setId(7);
                discover3.setName("孕早期流产需要保胎吗？");
                discover3.setContent("孕早期流产需要保胎吗？优胜劣汰，有些畸形胎儿会通过自然流产的方式脱离母体。相关研究发现各种流产中，若经积极治疗仍不能奏效，往往是胚胎存在某些缺陷。");
                discover3.setImageId(R.drawable.guide1);

                Discover discover4 = new Discover();
                discover4.setId(8);
                discover4.setName("准妈妈在孕早期时必须知道的");
                discover4.setContent("许多准妈妈在不知自己已怀孕的情况下，从事了一些造成日后后悔的行为。因此怀孕初期的注意事项极为重要，是计划怀孕的准妈妈所不可或缺的知识。一起来学习一下吧！");
                discover4.setImageId(R.drawable.guide1);

                discovers.add(discover1);
                discovers.add(discover2);
                discovers.add(discover3);
                discovers.add(discover4);
            } else if (type == 0) {
                // 育儿
                Discover discover1 = new Discover();
                discover1.setId(9);
                discover1.setName("宝宝发烧就往医院跑，你知道要带些什么去医院吗？");
                discover1.setContent("宝宝有的时候突然发高烧，这可是急坏了妈妈，有时候甚至乱了方寸，抱起宝宝就往医院赶，但却忘了带去医院所必备的东西了。\n");
                discover1.setImageId(R.drawable.guide1);

                Discover discover2 = new Discover();
                discover2.setId(10);
                discover2.setName("到底多少度叫发烧了？");
                discover2.setContent("当你亲吻或抚摸孩子的前额或脖子时，如果感到比平时热，就说明孩子可能发热了，需要进一步测量温度。从医学角度讲，虽然每个人的基础体温不同，但正常温度可波动于35.5℃-37.5℃之前，当我们去医院看医生，医生总是以37.5℃做发烧标准就是基于人体正常体温波动做的判断。\n");
                discover2.setImageId(R.drawable.guide1);

                Discover discover3 = new Discover();
                discover3.setId(11);
                discover3.setName("关键的38.5℃，你知道如何处理了吗？");
                discover3.setContent("儿童感冒发烧是小儿内科常见疾病，多数感冒患者没有高热及全身症状，只有发低烧、头疼、不舒服等感觉。儿童感冒发烧对人体有利也有害，发烧时人体免疫功能明显增强，这有利于清除病原体和促进疾病的痊愈。");
                discover3.setImageId(R.drawable.guide1);

                Discover discover4 = new Discover();
                discover4.setId(12);
                discover4.setName("四种表现帮助判断孩子是否近视");
                discover4.setContent("随着电脑、平板电脑、手机的普及，越来越多小朋友闹着要玩手机、要平板，随之而来的很可能是近视。看看孩子是否有以下几个小动作，儿童近视一定要早发现早治疗！\n");
                discover4.setImageId(R.drawable.guide1);

                Discover discover5 = new Discover();
                discover5.setId(13);
                discover5.setName("小儿发烧真的会烧坏脑子吗？\n");
                discover5.setContent("宝宝发烧，全家都如临大敌，尤其是新手父母亲更会坐立不安，不外乎是存在一个传统观念，认为孩子发烧会烧坏脑子。小儿医师表示，发高烧本身，是不会使“脑筋变坏，智能变差”的，以往有这以往有这样的误解，是因为医疗知识尚未普及，发高烧背后的原因没有区分清楚。\n");
                discover5.setImageId(R.drawable.guide1);

                Discover discover6 = new Discover();
                discover6.setId(14);
                discover6.setName("小儿腹泻怎么办");
                discover6.setContent("对于孩子来说，腹泻是儿童时期非常常见的一种疾病，并不是所有的原因都是因缺水而诱发的，也有可能是因为病毒感染或是感冒感染所引起的，所以家长朋友们在对这种疾病进行治疗时，一定要避免这些误区。");
                discover6.setImageId(R.drawable.guide1);

                Discover discover7 = new Discover();
                discover7.setId(15);
                discover7.setName("小儿高热惊厥，如何处理？这么处理最正确");
                discover7.setContent("新生儿容易遇到各种疾病，惊厥就是其中一种。那么，惊厥的病因有哪些？发生惊厥家长应该怎么做呢？\n");
                discover7.setImageId(R.drawable.guide1);

                Discover discover8 = new Discover();
                discover8.setId(16);
                discover8.setName("走出发热护理误区，正确对待儿童发热");
                discover8.setContent("宝宝的抵抗力都比较低，一不小心就会生病，感冒发烧咳嗽是常事。但对于爸妈来说，宝宝发烧了就是大事情，如果宝宝扁桃体发炎引起发烧该怎么办呢？");
                discover8.setImageId(R.drawable.guide1);

                discovers.add(discover1);
                discovers.add(discover2);
                discovers.add(discover3);
                discovers.add(discover4);
                discovers.add(discover5);
                discovers.add(discover6);
                discovers.add(discover7);
                discovers.add(discover8);
            }
        } else {
            Discover discover1 = new Discover();
            // The English items reuse ids 9–13 from the Chinese 育儿 set; only one language is built
            // per call, so ids stay unique within any list shown.
            discover1.setId(9);
            discover1.setName("Treating a fever (high temperature) in children");
            discover1.setContent("In children under five, a fever is considered to be a temperature of 38C (100.4F) or above. Fever is very common in young children.\n");
            // The English items carry -1 where the Chinese items carry the guide1 drawable.
            discover1.setImageId(-1);

            Discover discover2 = new Discover();
            discover2.setId(10);
            discover2.setName("Fever in children");
            discover2.setContent("Temperature control in the body.'Core temperature' refers to the temperature of the deep tissues of the body. In normal circumstances this is kept at a very even level by a range of automatic adjustments by the internal systems of the body.");
            discover2.setImageId(-1);

            Discover discover3 = new Discover();
            discover3.setId(11);
            discover3.setName("Various Causes of Fever in Children and Homecare Measures for Fever");
            discover3.setContent("Children are easily affected by bacteria, normal virus, fungi and many other micro organisms present in the surroundings which can lead to fever. ");
            discover3.setImageId(-1);

            Discover discover4 = new Discover();
            discover4.setId(12);
            discover4.setName("Common Cold in Children");
            discover4.setContent("Are you aware of the causes of common cold in children? Learn about the signs and symptoms of common cold in children and find tips for treating and preventing it.");
            discover4.setImageId(-1);

            Discover discover5 = new Discover();
            discover5.setId(13);
            discover5.setName("Easy Steps For Yours Baby’s Perfect Bedtime Routine ");
            discover5.setContent("In an ideal world, your baby will sleep through the night with little or no disturbances. But if you aren’t one of those one in a million parents with a miracle sleeper, you may need some help.");
            discover5.setImageId(-1);

            discovers.add(discover1);
            discovers.add(discover2);
            discovers.add(discover3);
            discovers.add(discover4);
            discovers.add(discover5);
        }

        // The adapter receives the list for the chosen language and type, including an empty one
        // when a "zh" type has no branch.
        discoverAdapter.setDiscovers(discovers);
    }
}
