/*
 * Reads a landlord's listings, one listing's detail and what is near it through HouseService,
 * checking the fields the screens show. It also downloads one listing image through ImageHelp.
 * Native graphics mode gives the decoded bitmap real pixels, so its width and one pixel's colour
 * can be checked.
 */
package Server.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import Server.BackendCase;
import Tools.ImageHelp;
import Tools.JsonHelp;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * A landlord's rental listings (Reward_List), one listing with its images (Reward_Detail) and what
 * is near it (Reward_Near).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseServiceTest extends BackendCase {
    private final HouseService service = new HouseService();

    /**
     * Returns the raw reply text of the detail request for one rent id.
     */
    private String detail(String rentId) {
        Reply reply = new Reply();
        service.GetRewardDetail(rentId, reply);
        return reply.get();
    }

    @Test
    public void listingsOfALandlord() throws Exception {
        Reply reply = new Reply();
        service.GetReward("L1", reply);
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));
        List<JSONObject> lst = JsonHelp.JsonArray(json(reply.get(), "REWARD"));
        // L1 has two listings; the fields checked come from the second.
        assertEquals(2, lst.size());
        assertEquals("R2", lst.get(1).getString("RentId"));
        assertEquals(2, lst.get(1).getInt("Layout1"));
        // Range and location name are shown joined by two spaces.
        assertEquals("宝安区  西乡", lst.get(1).getString("Range") + "  " + lst.get(1).getString("LocationName"));

        reply = new Reply();
        service.GetReward("L2", reply);
        // A landlord with no listings gets an empty array, while an unknown landlord gets a result
        // other than SUCCESS.
        assertEquals(0, JsonHelp.JsonArray(json(reply.get(), "REWARD")).size());
        reply = new Reply();
        service.GetReward("L9", reply);
        assertFalse(json(reply.get(), "RESULT").equals("SUCCESS"));
    }

    @Test
    public void listingDetailAndItsImages() {
        String data = detail("R1");
        assertEquals("SUCCESS", json(data, "RESULT"));
        String reward = json(data, "REWARD");
        // The key is read as the reply spells it.
        assertEquals("近地铁,拎包入住.", json(reward, "DetialScript"));
        // Latitude arrives as text and is parsed before the comparison.
        assertEquals(22.54, Double.parseDouble(json(reward, "Latitude")), 0.0001);
        assertEquals("13900000001", json(reward, "PhoneNumber"));
        List<JSONObject> images = JsonHelp.JsonArray(json(data, "IMAGE_ARRAY"));
        assertEquals(2, images.size());

        final Bitmap[] image = new Bitmap[1];
        // The bitmap reaches the lambda through the main looper once the download is saved under
        // Tenant/House, which is why the test waits on it.
        new ImageHelp().SaveHttpImage(images.get(1).optString("Src"), "Tenant/House", bmp -> image[0] = bmp);
        await(() -> image[0] != null);
        assertEquals(160, image[0].getWidth());
        // The pixel at 80, 60 must have the expected colour, so the image was decoded, not only
        // fetched.
        assertEquals(Color.parseColor("#8E24AA"), image[0].getPixel(80, 60));
        assertFalse(json(detail("R9"), "RESULT").equals("SUCCESS"));
    }

    @Test
    public void whatIsNearAListing() throws Exception {
        Reply reply = new Reply();
        service.GetRewardNear("R1", reply);
        // This reply names its result key Result, not RESULT as the other two calls do.
        assertEquals("SUCCESS", json(reply.get(), "Result"));
        List<JSONObject> near = JsonHelp.JsonArray(json(reply.get(), "NearArray"));
        assertEquals("购物", near.get(1).getString("NearType"));
        // NearValue is one comma-separated text; replacing the commas gives one place per line.
        assertEquals("海岸城\n沃尔玛", near.get(1).getString("NearValue").replace(",", "\n"));
    }
}
