/*
 * Writes one UserInfo with a different value in every column, then reads it back through the DAO
 * from a second getNewDaoSession() call. A swapped constructor argument or column mapping
 * therefore shows up as a failed field check.
 */
package com.weltarix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weltarix.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDaoTest {

    @Test
    public void storedUserIsReadBackFieldByField() {
        // The 123 ms tail checks that the stored date keeps its milliseconds.
        Date attempt = new Date(1700000000123L);
        UserInfoDao dao = App.getNewDaoSession().getUserInfoDao();
        dao.insert(new UserInfo(1L, "http://base/", "http://publish/", "ali", "secret", null, attempt, 3, "7", "org", "token"));

        // An empty table would make get(0) throw IndexOutOfBoundsException.
        UserInfo read = App.getNewDaoSession().getUserInfoDao().queryBuilder().limit(1).list().get(0);
        assertEquals(Long.valueOf(1), read.getId());
        assertEquals("http://base/", read.getBase_url());
        assertEquals("http://publish/", read.getPublish_base_url());
        assertEquals("ali", read.getUserName());
        assertEquals("secret", read.getPassword());
        assertNull(read.getEncryption_key());
        assertEquals(attempt, read.getLast_login_attempt());
        assertEquals(Integer.valueOf(3), read.getLogin_attempts());
        assertEquals("7", read.getUni_id());
        assertEquals("org", read.getUni_name());
        assertEquals("token", read.getAccess_token());
    }
}
