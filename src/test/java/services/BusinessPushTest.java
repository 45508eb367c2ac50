/*
 * Checks that business-directory pushes open the right screen. Payloads name the business and its
 * location by server ids "b-1" and "l-1". The tapped Intent must carry local row ids 7 and 9,
 * which @Before inserted, so the handler has to map server ids to local ones through the database.
 */
package services;

import android.content.Intent;

import com.pelderen.familylocator.BusinessDetailsActivity;
import com.pelderen.familylocator.ChatViewActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BusinessPushTest extends ServiceTest {

    /** A business and its location as the directory keeps them locally: ids 7 and 9 for the server's "b-1" and "l-1". */
    @Before
    public void business() {
        db.getWritableDatabase().execSQL("insert into business_table (b_id, b_server_id, b_name) values (7, 'b-1', 'Tea Stall')");
        db.getWritableDatabase().execSQL("insert into business_locations (bl_id, bl_server_id, b_id) values (9, 'l-1', 7)");
    }

    /**
     * Shared check for the two pushes that open BusinessDetailsActivity; getIntExtra defaults to
     * 0, which differs from 7 and 9, so a missing extra fails rather than passes.
     */
    private static void assertOpensTheBusiness(Intent tap) {
        assertEquals(BusinessDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isBuss", false));
        assertEquals(7, tap.getIntExtra("business", 0));
        assertEquals(9, tap.getIntExtra("busLocationId", 0));
    }

    @Test
    public void aFavouriteBusinessThatChangedOpensItsDetails() {
        push("type", "favBusiness", "name", "Tea Stall", "bid", "b-1", "lid", "l-1");

        assertTrue(text(notification()).startsWith("Tea Stall"));
        assertOpensTheBusiness(tap(notification()));
    }

    @Test
    public void aRatingOpensTheRatedBusiness() {
        push("type", "ratingBusiness", "bid", "b-1", "lid", "l-1", "rating", "4");

        assertTrue(text(notification()).contains("4"));
        assertOpensTheBusiness(tap(notification()));
    }

    @Test
    public void aChatMessageOpensTheEnquiry() {
        // Unlike the other two pushes, the enquiry chat passes the server ids on as strings. The
        // enquiryId "31" must arrive as a long extra.
        push("type", "enquiryMsg", "businessName", "Tea Stall", "bid", "b-1", "lid", "l-1", "msg", "Open at 9", "enquiryId", "31");

        assertTrue(text(notification()).endsWith("Open at 9"));
        Intent tap = tap(notification());
        assertEquals(ChatViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(31, tap.getLongExtra("enquiryId", 0));
        assertEquals("b-1", tap.getStringExtra("bid"));
        assertEquals("l-1", tap.getStringExtra("lid"));
        assertEquals("Tea Stall", tap.getStringExtra("businessName"));
    }
}
