package com.belrazo.sdk.chat;

import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's chat categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends CollabTestBase {

    @Test
    public void createRenameAndList() throws Exception {
        CategoryRepo repo = startLinked().createCategoryRepo();
        Category work = result(cb -> repo.createCategory("Work", cb));
        assertEquals("Work", work.getName());
        CollabTestBase.<Void>result(cb -> repo.updateCategoryName(work, "Office", cb));
        List<Category> all = result(repo::fetchCategories);
        assertTrue(all.stream().anyMatch(c -> c.getId().equals(work.getId()) && c.getName().equals("Office")));
    }
}
