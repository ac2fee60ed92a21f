package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.EatActivity;
import com.hp.activity.FoodActivity;
import com.hp.activity.MainActivity;
import com.hp.model.ServicePageModel;

import org.junit.Test;

/** 吃什么好 (EatActivity): the food columns, the articles of one (FoodActivity), and the searches of both screens. */
public class EatAndFoodTest extends ReadingTestCase {

	private static EatActivity eat() {
		MainActivity main = login();
		click(main, R.id.home_page_search_layout);
		EatActivity eat = awaitNext(main, EatActivity.class);
		final GridView columns = (GridView) eat.findViewById(R.id.activity_eat_gridview);
		waitFor("the food columns", new Condition() {
			public boolean holds() {
				return columns.getAdapter().getCount() == 4;
			}
		});
		return eat;
	}

	private static PullToRefreshListView list(FoodActivity food) {
		return (PullToRefreshListView) food.findViewById(R.id.activity_food_listView);
	}

	@Test
	public void aFoodColumnListsItsArticles() {
		EatActivity eat = eat();
		GridView columns = (GridView) eat.findViewById(R.id.activity_eat_gridview);
		assertEquals("水果", ((ServicePageModel) columns.getAdapter().getItem(1)).getTitle());
		tapRow(columns, 1);
		FoodActivity food = next(eat, FoodActivity.class);
		assertEquals("水果", text(food, R.id.common_title_text));
		PullToRefreshListView list = list(food);
		awaitRows(list, 3);
		assertEquals("蓝莓的好处", title(list, 0));
		assertFalse("a single page offers more", pullUp(list));
		assertOpensArticle(food, list, 2);
	}

	@Test
	public void theSearchInFoodActivityPagesAndSaysWhenNothingMatches() {
		EatActivity eat = eat();
		GridView columns = (GridView) eat.findViewById(R.id.activity_eat_gridview);
		tapRow(columns, 0);
		FoodActivity food = next(eat, FoodActivity.class);
		PullToRefreshListView list = list(food);
		awaitRows(list, 3);

		type(food, R.id.activity_food_edit, "偏方");
		click(food, R.id.activity_food_searchBtn);
		assertPages(list, 13);
		assertEquals("白萝卜蜂蜜水", title(list, 0));

		type(food, R.id.activity_food_edit, "火星菜");
		click(food, R.id.activity_food_searchBtn);
		awaitRows(list, 0);
		assertEquals("无相关搜索内容！", toast());

		type(food, R.id.activity_food_edit, "  ");
		click(food, R.id.activity_food_searchBtn);
		assertEquals("请输入搜索条件", toast());
	}

	@Test
	public void theSearchInEatActivityOpensItsResults() {
		EatActivity eat = eat();
		click(eat, R.id.activity_eat_searchBtn);
		assertEquals("请输入搜索条件", toast());
		assertNothingStarted(eat);

		type(eat, R.id.activity_eat_edit, "菇");
		click(eat, R.id.activity_eat_searchBtn);
		FoodActivity found = next(eat, FoodActivity.class);
		assertEquals("搜索结果", text(found, R.id.common_title_text));
		assertEquals("菇", text(found, R.id.activity_food_edit));
		awaitRows(list(found), 5);
		assertEquals("木耳的吃法", title(list(found), 0));
	}
}
