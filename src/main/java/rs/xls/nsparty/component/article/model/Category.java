/*
 * Builds a Category from JSON, requiring "id" and "title" and parsing each "articles" element
 * through Article.createFromJSON. Any exception returns null; an article that fails to parse is
 * added as a null entry, since its null result is not checked.
 */
package rs.xls.nsparty.component.article.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a single article category
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	public String title;
	public ArrayList<Article> articles;
	
	public static Category createFromJSON(JSONObject obj) {
		Category res = new Category();
		try {
			res.id = obj.getInt("id");
			res.title = obj.getString("title");
			res.articles = new ArrayList<Article>();
			if (obj.has("articles")) {
				JSONArray articles = obj.getJSONArray("articles");
				for (int i=0; i<articles.length(); ++i)
					res.articles.add(Article.createFromJSON(articles.getJSONObject(i)));
			}
			return res;
		} catch (Exception e) {
			return null;
		}
	}
}
