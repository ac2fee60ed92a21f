package com.hp.records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.CreateMedicalActivity;
import com.hp.activity.CreateVisitRecActivity;
import com.hp.activity.ElectronicMedicalRecActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.MedicalDetailActivity;
import com.hp.activity.MedicalDiseaseSetActivity;
import com.hp.adapter.AppointMedicalAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.model.DocRecordModel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Medical records (我的 → 病历本): the list, a new record with photos, opening and editing one, its visits. */
public class MedicalRecordsTest extends RecordsTestCase {

	@Test
	public void theListShowsTheUsersRecords() {
		MainActivity main = login(newAccount());
		record(main, "张一");
		record(main, "张二");
		ActivityController<ElectronicMedicalRecActivity> list = openRecords(main);
		AppointMedicalAdapter rows = rows(list);
		assertEquals(2, rows.getCount());
		assertEquals("张二", rows.getItem(0).getPatientName());
		assertEquals("张一", rows.getItem(1).getPatientName());
		assertEquals("2015-1-12", rows.getItem(0).getTime());
		assertEquals(2, UserInfor.getCaseCount(main));
		tapRow((PullToRefreshListView) list.get().findViewById(R.id.activity_medical_record_list), 1);
		MedicalDetailActivity detail = awaitNext(list.get(), MedicalDetailActivity.class);
		assertEquals(rows.getItem(1).getMedicalId(), detail.getIntent().getIntExtra("medicalId", 0));
		assertEquals("张一的电子病历", text(detail, R.id.common_title_text));
	}

	@Test
	public void aNewRecordWithAPhotoIsStoredAndListed() throws Exception {
		MainActivity main = login(newAccount());
		ActivityController<ElectronicMedicalRecActivity> list = openRecords(main);
		click(list.get(), R.id.activity_medical_record_item_add);
		ActivityController<CreateMedicalActivity> screen = awaitController(list.get(), CreateMedicalActivity.class);
		final CreateMedicalActivity create = screen.get();
		type(create, R.id.activity_medical_detail_name, "张三");
		type(create, R.id.activity_medical_detail_age, "60");
		click(create, R.id.activity_medical_detail_woman);
		chooseDisease(create, 1, R.id.activity_private_state_set_stageTreat, R.id.activity_private_state_set_stageEarly);
		assertEquals("胃癌-治疗期-早期", text(create, R.id.activity_medical_detail_disease));
		pickDate(create, R.id.activity_medical_detail_time, 2015, 2, 9);
		GridView photos = (GridView) create.findViewById(R.id.activity_medical_detail_diagnosisGridView);
		tapRow(photos, 0);
		File photo = choosePhoto(screen);
		assertEquals(2, photos.getAdapter().getCount());
		click(create, R.id.activity_create_medical_save);
		waitFor("the record saved", new Condition() {
			public boolean holds() {
				return create.isFinishing();
			}
		});
		assertEquals("电子病历操作成功", toast());

		JSONObject stored = post(UrlConfig.getMedicalCaseUrl, session(main)).getJSONObject("data").getJSONArray("list")
				.getJSONObject(0);
		assertEquals("张三", stored.getString("case_name"));
		assertEquals(0, stored.getInt("case_sex"));
		assertEquals(60, stored.getInt("case_age"));
		assertEquals("2", stored.getString("illness_id"));
		assertEquals("治疗期", stored.getString("key1"));
		assertEquals("早期", stored.getString("key2"));
		assertEquals("2015-3-9", stored.getString("diagnose_date"));
		String[] docs = stored.getString("doc_url").split("#");
		assertEquals(1, docs.length);
		String path = docs[0].substring(docs[0].indexOf(".com") + 4);
		assertTrue(path, path.startsWith("/" + UserInfor.getUseId(main) + "/medical/"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), get(UrlConfig.ip + path));

		list.pause().resume();
		waitFor("the new record in the list", new Condition() {
			public boolean holds() {
				return rows(list).getCount() == 1;
			}
		});
		assertEquals("张三", rows(list).getItem(0).getPatientName());
		assertEquals("2015-3-9", rows(list).getItem(0).getTime());
	}

	@Test
	public void aNewRecordIsRefusedWithoutItsFields() throws Exception {
		MainActivity main = login(newAccount());
		ActivityController<ElectronicMedicalRecActivity> list = openRecords(main);
		click(list.get(), R.id.activity_medical_record_item_add);
		CreateMedicalActivity create = awaitNext(list.get(), CreateMedicalActivity.class);
		click(create, R.id.activity_create_medical_save);
		assertEquals("请输入患者姓名！", toast());
		type(create, R.id.activity_medical_detail_name, "张三");
		click(create, R.id.activity_create_medical_save);
		assertEquals("请输入患者年龄！", toast());
		type(create, R.id.activity_medical_detail_age, "60");
		click(create, R.id.activity_create_medical_save);
		assertEquals("请输入患者信息！", toast());

		click(create, R.id.activity_medical_detail_disease_info_layout);
		final MedicalDiseaseSetActivity picker = awaitNext(create, MedicalDiseaseSetActivity.class);
		final GridView diseases = (GridView) picker.findViewById(R.id.activity_private_state_set_gridview);
		waitFor("the diseases", new Condition() {
			public boolean holds() {
				return diseases.getAdapter().getCount() > 0;
			}
		});
		click(picker, R.id.activity_private_state_set_next);
		assertEquals("请选择您关注的疾病", toast());
		tapRow(diseases, 0);
		click(picker, R.id.activity_private_state_set_next);
		assertEquals("请选择患者所处阶段", toast());
		click(picker, R.id.activity_private_state_set_stageTreat);
		click(picker, R.id.activity_private_state_set_next);
		assertEquals("请选择患者疾病阶段", toast());
		assertFalse(picker.isFinishing());
		click(picker, R.id.activity_private_state_set_stageRecovery);
		click(picker, R.id.activity_private_state_set_next);
		returnResult(create, picker);
		assertEquals("肺癌-康复期", text(create, R.id.activity_medical_detail_disease));

		click(create, R.id.activity_create_medical_save);
		assertEquals("请选择确诊时间！", toast());
		assertFalse(create.isFinishing());
		assertEquals(0, post(UrlConfig.getMedicalCaseUrl, session(main)).getJSONObject("data").getInt("total_num"));
	}

	@Test
	public void anOpenedRecordShowsItsFieldsAndSavesItsEdits() throws Exception {
		MainActivity main = login(newAccount());
		String oldPhoto = "/" + UserInfor.getUseId(main) + "/medical/earlier.png";
		int id = recordMadeEarlier(main, "王五", oldPhoto);
		ActivityController<ElectronicMedicalRecActivity> list = openRecords(main);
		ActivityController<MedicalDetailActivity> screen = openRecord(list, 0);
		final MedicalDetailActivity detail = screen.get();
		assertEquals("王五", text(detail, R.id.activity_medical_detail_name));
		assertEquals("58", text(detail, R.id.activity_medical_detail_age));
		assertTrue(((RadioButton) detail.findViewById(R.id.activity_medical_detail_man)).isChecked());
		assertEquals("肺癌 诊断期", text(detail, R.id.activity_medical_detail_disease));
		assertEquals("2015-1-12", text(detail, R.id.activity_medical_detail_time));
		GridView photos = (GridView) detail.findViewById(R.id.activity_medical_detail_diagnosisGridView);
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals(oldPhoto, photos.getAdapter().getItem(0));
		assertEquals("编辑", text(detail, R.id.common_right_btn));
		assertFalse(detail.findViewById(R.id.activity_medical_detail_name).isEnabled());

		click(detail, R.id.common_right_btn);
		assertEquals("完成", text(detail, R.id.common_right_btn));
		type(detail, R.id.activity_medical_detail_name, "王六");
		type(detail, R.id.activity_medical_detail_age, "59");
		click(detail, R.id.activity_medical_detail_woman);
		chooseDisease(detail, 1, R.id.activity_private_state_set_stageRecovery, 0);
		assertEquals("胃癌-康复期", text(detail, R.id.activity_medical_detail_disease));
		pickDate(detail, R.id.activity_medical_detail_time, 2015, 3, 2);
		tapRow(photos, photos.getAdapter().getCount() - 1);
		File photo = choosePhoto(screen);
		click(detail, R.id.common_right_btn);
		waitFor("the record saved", new Condition() {
			public boolean holds() {
				return detail.isFinishing();
			}
		});
		assertEquals("电子病历更新成功", toast());

		JSONObject stored = post(UrlConfig.getMedicalCaseDetailUrl, session(main) + "&case_id=" + id).getJSONObject("data");
		assertEquals("王六", stored.getString("case_name"));
		assertEquals(59, stored.getInt("case_age"));
		assertEquals(0, stored.getInt("case_sex"));
		assertEquals("2", stored.getString("illness_id"));
		assertEquals("康复期", stored.getString("key1"));
		assertEquals("", stored.getString("key2"));
		assertEquals("2015-4-2", stored.getString("diagnose_date"));
		String[] docs = stored.getString("doc_url").split("#");
		assertEquals(2, docs.length);
		assertTrue(docs[0].endsWith(oldPhoto));
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				get(UrlConfig.ip + docs[1].substring(docs[1].indexOf(".com") + 4)));

		list.pause().resume();
		waitFor("the renamed record", new Condition() {
			public boolean holds() {
				return rows(list).getCount() == 1 && rows(list).getItem(0).getPatientName().equals("王六");
			}
		});
	}

	@Test
	public void anEditIsRefusedWithoutNameOrAgeAndNothingIsSentWhenNothingChanged() {
		MainActivity main = login(newAccount());
		recordMadeEarlier(main, "王五", "/" + UserInfor.getUseId(main) + "/medical/earlier.png");
		final MedicalDetailActivity detail = openRecord(openRecords(main), 0).get();
		click(detail, R.id.common_right_btn);
		type(detail, R.id.activity_medical_detail_name, "");
		click(detail, R.id.common_right_btn);
		assertEquals("请输入姓名！", toast());
		type(detail, R.id.activity_medical_detail_name, "王五");
		type(detail, R.id.activity_medical_detail_age, "");
		click(detail, R.id.common_right_btn);
		assertEquals("请输入年龄！", toast());
		assertEquals("完成", text(detail, R.id.common_right_btn));
		type(detail, R.id.activity_medical_detail_age, "58");
		click(detail, R.id.common_right_btn);
		assertEquals("编辑", text(detail, R.id.common_right_btn));
		assertFalse(detail.isFinishing());
		assertFalse(detail.findViewById(R.id.activity_medical_detail_name).isEnabled());
	}

	@Test
	public void photosShowAgainWhenARecordIsOpenedLater() {
		MainActivity main = login(newAccount());
		String photo = "/" + UserInfor.getUseId(main) + "/medical/earlier.png";
		recordMadeEarlier(main, "王五", photo);
		MedicalDetailActivity detail = openRecord(openRecords(main), 0).get();
		final GridView photos = (GridView) detail.findViewById(R.id.activity_medical_detail_diagnosisGridView);
		assertEquals(photo, photos.getAdapter().getItem(0));
		waitWithClock("the photo from this machine", new Condition() {
			public boolean holds() {
				Drawable shown = ((ImageView) photos.getChildAt(0).findViewById(R.id.imageView1)).getDrawable();
				return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == PHOTO_WIDTH
						&& ((BitmapDrawable) shown).getBitmap().getHeight() == PHOTO_HEIGHT;
			}
		});
	}

	@Test
	public void aVisitAddedToARecordIsStoredWithItsPhotosAndListed() throws Exception {
		MainActivity main = login(newAccount());
		int id = recordMadeEarlier(main, "王五", "/" + UserInfor.getUseId(main) + "/medical/earlier.png");
		ActivityController<ElectronicMedicalRecActivity> list = openRecords(main);
		ActivityController<MedicalDetailActivity> detailScreen = openRecord(list, 0);
		MedicalDetailActivity detail = detailScreen.get();
		final ListView listed = (ListView) detail.findViewById(R.id.activity_medical_detail_visit_list);
		assertEquals(0, listed.getAdapter().getCount());
		click(detail, R.id.activity_free_question_addPerson);
		ActivityController<CreateVisitRecActivity> screen = awaitController(detail, CreateVisitRecActivity.class);
		final CreateVisitRecActivity visit = screen.get();
		assertEquals(id, visit.getIntent().getIntExtra("caseId", 0));
		type(visit, R.id.activity_create_visit_record_hos, "北京肿瘤医院");
		type(visit, R.id.activity_create_visit_record_dept, "胸外科");
		pickDate(visit, R.id.activity_create_visit_record_time, 2015, 3, 1);
		tapRow((GridView) visit.findViewById(R.id.activity_create_visit_record_diagnosisGridView), 0);
		File report = choosePhoto(screen);
		tapRow((GridView) visit.findViewById(R.id.activity_create_visit_record_testGridView), 0);
		File test = choosePhoto(screen);
		click(visit, R.id.activity_create_visit_record_save);
		waitFor("the visit saved", new Condition() {
			public boolean holds() {
				return visit.isFinishing();
			}
		});
		assertEquals("服务器病历上传成功", toast());

		JSONArray visits = post(UrlConfig.getMedicalCaseDetailUrl, session(main) + "&case_id=" + id).getJSONObject("data")
				.getJSONArray("list");
		assertEquals(1, visits.length());
		JSONObject stored = post(UrlConfig.getVisitRecordDetailUrl,
				session(main) + "&visit_id=" + visits.getJSONObject(0).getInt("visit_id")).getJSONObject("data");
		assertEquals("北京肿瘤医院", stored.getString("visit_hospital"));
		assertEquals("胸外科", stored.getString("visit_subject"));
		assertEquals("2015-4-1", stored.getString("visit_time"));
		assertEquals("", stored.getString("visit_ct"));
		String reportUrl = stored.getString("visit_report").split("#")[0];
		String testUrl = stored.getString("visit_tests").split("#")[0];
		assertArrayEquals(Files.readAllBytes(report.toPath()),
				get(UrlConfig.ip + reportUrl.substring(reportUrl.indexOf(".com") + 4)));
		assertArrayEquals(Files.readAllBytes(test.toPath()),
				get(UrlConfig.ip + testUrl.substring(testUrl.indexOf(".com") + 4)));

		// back on the record's detail, the new visit is listed and the record's photo is not loaded again
		detailScreen.pause().resume();
		waitFor("the new visit listed", new Condition() {
			public boolean holds() {
				return listed.getAdapter().getCount() == 1;
			}
		});
		assertEquals(1, ((GridView) detail.findViewById(R.id.activity_medical_detail_diagnosisGridView)).getAdapter()
				.getCount());
		DocRecordModel row = (DocRecordModel) listed.getAdapter().getItem(0);
		assertEquals("北京肿瘤医院", row.getHos());
		assertEquals("胸外科", row.getDept());
		assertEquals("2015-4-1", row.getTime());
	}

	@Test
	public void aVisitIsRefusedWithoutItsFieldsAndTakesAtMostElevenPhotosAGroup() throws Exception {
		MainActivity main = login(newAccount());
		int id = recordMadeEarlier(main, "王五", "/" + UserInfor.getUseId(main) + "/medical/earlier.png");
		MedicalDetailActivity detail = openRecord(openRecords(main), 0).get();
		click(detail, R.id.activity_free_question_addPerson);
		ActivityController<CreateVisitRecActivity> screen = awaitController(detail, CreateVisitRecActivity.class);
		CreateVisitRecActivity visit = screen.get();
		click(visit, R.id.activity_create_visit_record_save);
		assertEquals("请输入医院", toast());
		type(visit, R.id.activity_create_visit_record_hos, "北京肿瘤医院");
		click(visit, R.id.activity_create_visit_record_save);
		assertEquals("请输入科室", toast());
		type(visit, R.id.activity_create_visit_record_dept, "胸外科");
		click(visit, R.id.activity_create_visit_record_save);
		assertEquals("请选择就诊时间", toast());

		GridView other = (GridView) visit.findViewById(R.id.activity_create_visit_record_otherGridView);
		for (int i = 0; i < 11; i++) {
			tapRow(other, other.getAdapter().getCount() - 1);
			choosePhoto(screen);
		}
		assertEquals(12, other.getAdapter().getCount());
		PopupWindow lastMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapRow(other, 11);
		assertEquals("图片数12张已满", toast());
		assertSame(lastMenu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(visit.isFinishing());
		assertEquals(0, post(UrlConfig.getMedicalCaseDetailUrl, session(main) + "&case_id=" + id).getJSONObject("data")
				.getJSONArray("list").length());
	}

	@Test
	public void theListOffersMoreOnlyWhileThereIsMoreAndReloadsWhenShownAgain() {
		MainActivity main = login(newAccount());
		for (int i = 1; i <= 11; i++) {
			record(main, "病人" + i);
		}
		final ActivityController<ElectronicMedicalRecActivity> list = openRecords(main);
		final PullToRefreshListView view = (PullToRefreshListView) list.get().findViewById(R.id.activity_medical_record_list);
		assertEquals(10, rows(list).getCount());
		assertEquals("病人11", rows(list).getItem(0).getPatientName());
		assertEquals(PullToRefreshBase.Mode.BOTH, mode(view));
		// a person scrolls to the end (the last row, 添加, is a footer that setSelection cannot reach) and pulls up
		view.getRefreshableView().scrollListBy(view.getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(view, false);
		waitFor("page 2", new Condition() {
			public boolean holds() {
				return rows(list).getCount() == 11;
			}
		});
		assertEquals("病人1", rows(list).getItem(10).getPatientName());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mode(view));

		// a record added after paging shows at the top when the list is shown again
		record(main, "病人12");
		list.pause().resume();
		waitFor("page 1 again", new Condition() {
			public boolean holds() {
				return rows(list).getCount() == 10 && rows(list).getItem(0).getPatientName().equals("病人12");
			}
		});
		assertEquals(PullToRefreshBase.Mode.BOTH, mode(view));
	}

	@Test
	public void anEndedSessionGetsTheMessageForItsCode() {
		MainActivity main = login(newAccount());
		record(main, "张一");
		ActivityController<ElectronicMedicalRecActivity> list = openRecords(main);
		// the session ends on the server (as after a logout elsewhere); a pull down reloads the list
		post(UrlConfig.logoutUrl, session(main));
		PullToRefreshListView pulled = (PullToRefreshListView) list.get().findViewById(R.id.activity_medical_record_list);
		pull(pulled, true);
		awaitToast("不合法的UserID");
		assertEquals(1, rows(list).getCount());
		// the failed reload ends the pull, so the list can be pulled again
		idle();
		assertFalse(pulled.isShownHeader());
	}

	// ------------------------------------------------------------------ helpers

	/** A record the user made earlier, without photos. */
	static void record(MainActivity main, String name) {
		assertEquals(0, post(UrlConfig.createMedicalCaseUrl, session(main) + "&case_name=" + encode(name) + "&case_sex=1"
				+ "&case_age=50&illness_id=1&key1=" + encode("诊断期") + "&diagnose_date=2015-1-12").optInt("code"));
	}

	/** 我的 → 病历本, once the list has loaded (the records the server replacement holds for the user, 10 a page). */
	static ActivityController<ElectronicMedicalRecActivity> openRecords(MainActivity main) {
		final int held = post(UrlConfig.getMedicalCaseUrl, session(main)).optJSONObject("data").optInt("total_num");
		click(main, R.id.health_layout);
		click(main, R.id.my_page_medical_record_layout);
		assertEquals("病历本", toast());
		final ActivityController<ElectronicMedicalRecActivity> list = awaitController(main, ElectronicMedicalRecActivity.class);
		waitFor("the records", new Condition() {
			public boolean holds() {
				return rows(list).getCount() == Math.min(held, 10);
			}
		});
		return list;
	}

	/** Taps the record at that position of the list and returns the record once its detail has loaded. */
	static ActivityController<MedicalDetailActivity> openRecord(ActivityController<ElectronicMedicalRecActivity> list,
			int position) {
		tapRow((PullToRefreshListView) list.get().findViewById(R.id.activity_medical_record_list), position);
		ActivityController<MedicalDetailActivity> screen = awaitController(list.get(), MedicalDetailActivity.class);
		final MedicalDetailActivity detail = screen.get();
		waitFor("the record", new Condition() {
			public boolean holds() {
				return text(detail, R.id.activity_medical_detail_time).length() > 0;
			}
		});
		return screen;
	}

	/** Whether the list lets a pull up load more (the pull-to-refresh stand-in keeps its mode in a field). */
	static PullToRefreshBase.Mode mode(PullToRefreshListView view) {
		try {
			java.lang.reflect.Field mode = PullToRefreshBase.class.getDeclaredField("mode");
			mode.setAccessible(true);
			return (PullToRefreshBase.Mode) mode.get(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static AppointMedicalAdapter rows(ActivityController<ElectronicMedicalRecActivity> list) {
		return (AppointMedicalAdapter) adapter(
				(PullToRefreshListView) list.get().findViewById(R.id.activity_medical_record_list));
	}

	/** Taps the disease field, picks the disease at that position and the stages, and returns to the screen. */
	static void chooseDisease(android.app.Activity screen, int disease, int stage, int diseaseStage) {
		click(screen, R.id.activity_medical_detail_disease_info_layout);
		final MedicalDiseaseSetActivity picker = awaitNext(screen, MedicalDiseaseSetActivity.class);
		final GridView diseases = (GridView) picker.findViewById(R.id.activity_private_state_set_gridview);
		waitFor("the diseases", new Condition() {
			public boolean holds() {
				return diseases.getAdapter().getCount() > 0;
			}
		});
		tapRow(diseases, disease);
		click(picker, stage);
		if (diseaseStage != 0) {
			click(picker, diseaseStage);
		}
		click(picker, R.id.activity_private_state_set_next);
		returnResult(screen, picker);
	}
}
