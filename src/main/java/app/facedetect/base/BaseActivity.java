/*
 * An AppCompatActivity that can own a DetectionTask, adding no behaviour.
 */
package app.facedetect.base;

import androidx.appcompat.app.AppCompatActivity;

import app.facedetect.DetectionTask;

public class BaseActivity extends AppCompatActivity implements DetectionTask.Owner {
}
