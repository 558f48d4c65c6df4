/*
 * Narrows the list fragment to search results: the first page and later pages are both fetched
 * with FeedApi.getSearchContentJsonValue using the stored title, the first always with page 0. A
 * refresh is skipped while the title is null or empty.
 */
package com.welravio.app.digitalcity.fragment;

import com.welravio.app.digitalcity.api.FeedApi;

public class SearchListContenFragment extends ListContentFragment {

    private String mTitle;

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String changeGetAllValue(String menuId, int curPage) {
        return FeedApi.getSearchContentJsonValue(menuId, mTitle, 0);
    }

    @Override
    public String changeGetMoreValue(String menuId, int curPage) {
        return FeedApi.getSearchContentJsonValue(menuId, mTitle, curPage);
    }

    public void updateAllData(String title) {
        mTitle = title;
        this.updateAllData();
    }

    @Override
    public void updateAllData() {
        if (null == mTitle || "".equals(mTitle)) {
            return;
        }

        super.updateAllData();
    }
}
