/*
 * Lets the user search items by name and opens the chosen item in Text. onBtnFindClick turns the
 * typed words into a filter of LIKE terms joined by OR and hands it to showResults. showResults
 * queries ItemDatabase for the matching rows and their count and binds the rows to the list.
 * Tapping a row stops the Notify service if a player exists and starts Text with that row's id.
 * onCreate has to run first, because it creates the database helper and looks up the views the
 * other methods use.
 */
package soft.alvena.farokh;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class Search extends Activity
{
    private ListView resultList;
    private ItemDatabase database;
    /**
     * Rows of the last search; item clicks read the "id" at the tapped position, so this list must
     * stay in step with the adapter.
     */
    private List<HashMap<String, Object>> results;
    TextView resultCountView;

    /**
     * text is the filter built by onBtnFindClick. The count line is written before the empty
     * check, so it appears even when nothing matched.
     */
    public void showResults(String text)
    {
        database.openDatabase();
        results = database.queryItems(text);
        int count = database.countWhere(text);
        resultCountView.setText("تعداد " + count + " نتیجه یافت شد");
        database.close();


        // With no match, a toast is shown and the list stays empty, because onBtnFindClick already
        // cleared its adapter.
        if (results.size() < 1)
        {
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.search_error_not_found),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        // Only the name column is shown in each row.
        String[] from = { "name" };
        int[] to = { R.id.lstTxt };
        // set results list
        SimpleAdapter adapter = new SimpleAdapter(
                getBaseContext(),
                results,
                R.layout.item,
                from,
                to
        ){
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                // If the stored boolean "silent?" in "Settin" is true, or missing since the
                // default is true, the window keeps the screen on; this check runs each time a row
                // is bound.
                SharedPreferences settings = getApplicationContext().getSharedPreferences("Settin", MODE_PRIVATE);
                boolean lightOn = settings.getBoolean("silent?", true);
                if (lightOn)
                {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // Rows alternate backgrounds: even positions get tbl_white and odd positions get
                // tbl_gray.
                if (position % 2 == 0) {
                    view.setBackgroundResource(R.drawable.tbl_white);
                } else {
                    view.setBackgroundResource(R.drawable.tbl_gray);
                }
                return view;
            }

        };
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static player exists only once Notify has created one, and in that case the
                // playback service is stopped before the item opens.
                if (Notify.mediaPlayer != null) {
                    Intent stopIntent = new Intent(getApplicationContext(), Notify.class);
                    stopService(stopIntent);
                }
                Intent intentText = new Intent(getBaseContext(), Text.class);
                intentText.putExtra("id", results.get(position).get("id").toString());
                startActivity(intentText);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    public void onBtnFindClick(View v)
    {
        // Clearing the adapter first means an empty input or an empty result leaves no rows from
        // an earlier search.
        resultList.setAdapter(null);
        EditText txtEd = (EditText)findViewById(R.id.txtSearchKey);
        if (txtEd.getText().length() < 1)
        {
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.search_error_enter_text),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        // quotes are doubled so the words stay inside the SQL string literals
        String txt = txtEd.getText().toString().trim().replace("'", "''");
        String sqlQuery = "";
        // The input "rose  red" splits into ["rose", "red"] and gives "name LIKE '%rose%' OR name
        // LIKE '%red%'", so a row matching any word is found. Input of spaces only trims to a
        // single empty word, which gives LIKE '%%' and matches every non-null name.
        String[] words = txt.split("\\s+");
        String col = "name";
        sqlQuery += col + " LIKE '%" + words[0] + "%'";
        StringBuilder otherWords = new StringBuilder();
        for (int i = 1; i < words.length; i++) {
            otherWords.append(" OR " + col + " LIKE '%" + words[i] + "%'");
        }
        sqlQuery += otherWords.toString();
        showResults(sqlQuery);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        resultList = (ListView)findViewById(R.id.resultListView);

        // From API 21 the status and navigation bars are transparent and toolbar_bg, set as the
        // window background, shows behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = this.getResources().getDrawable(R.drawable.toolbar_bg);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        //initialize database
        database = new ItemDatabase(getBaseContext());
        // Shows the match count written by showResults.
        resultCountView = (TextView) findViewById(R.id.tart);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
