/*
 * Holds one prize game entry built from a JSON object with id, intro, question and image keys.
 */
package rs.xls.nsparty.prizegame.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PrizeGame implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String intro;
    public String question;
    public String imageURL;

    public static PrizeGame createFromJSON(JSONObject obj) {
        PrizeGame res = new PrizeGame();
        try {
            res.id = obj.getInt("id");
            res.intro = obj.getString("intro");
            res.question = obj.getString("question");
            res.imageURL = obj.getString("image");
        }
        catch (Exception ex) {
            // Any JSON failure discards the partly filled object, so callers get null and must
            // check for it.
            res = null;
        }
        return res;
    }
}
