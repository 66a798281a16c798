/*
 * Turns the private "Examreport" preferences into one labelled block of text and shows it in a
 * single TextView when the activity is created. onCreate must inflate the layout and open the
 * preferences before calling get_val, which reads both fields. Missing keys show as blank values,
 * "No" or a colour of "none".
 */
package com.welnorel.examreportcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by S after it saves. Shows the values and flags saved in the "Examreport" preferences,
 * each with its label.
 */
public class M extends AppCompatActivity {
    TextView vals_tv;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m);
        vals_tv=findViewById(R.id.vals_tv_id);
        sharedPreferences=getSharedPreferences("Examreport",Context.MODE_PRIVATE);
        get_val();
    }

    /**
     * Reads the same keys that S.save_val writes.
     */
    public void get_val(){
        StringBuilder sb=new StringBuilder();
        sb.append("Number of subjects: ").append(sharedPreferences.getString("NOS","")).append('\n');
        String[] grades={"AA","A","B","C","D","E"};
        // The array order fixes the output order, AA first and E last, each on its own line.
        for (String g : grades)
            sb.append("Grade ").append(g).append(" from: ").append(sharedPreferences.getString(g,"")).append('\n');
        sb.append("Attendance: ").append(yesNo("isAtten")).append('\n');
        sb.append("Signature: ").append(yesNo("isSig")).append('\n');
        String[] keys={"isBc","isYc","isGc","isVc","isLgc"};
        String[] colours={"Blue","Yellow","Green","Violet","Light green"};
        String colour="none";
        // If several colour flags are true, the last one in this order wins, so isBc and isGc both
        // true gives "Green"; none true keeps "none".
        for (int i = 0; i < keys.length; i++) {
            if (sharedPreferences.getBoolean(keys[i],false))
                colour=colours[i];
        }
        sb.append("Colour: ").append(colour);
        vals_tv.setText(sb);
    }

    private String yesNo(String key) {
        return sharedPreferences.getBoolean(key,false) ? "Yes" : "No";
    }
}
