package base;

import androidx.appcompat.app.AppCompatActivity;

/** The screen base the exercise session extends. */
public class BaseActivity extends AppCompatActivity {
}
