/*
 * Shows a connected printer's details, reading each from a string extra on the launching Intent
 * and writing it into its own labelled TextView. The ribbon rows are hidden when the model is
 * M211, and the done handler closes the screen.
 */
package com.example.garderio;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PrinterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);

        TextView printerName = (TextView) findViewById(R.id.printerName);
        TextView printerStatus = (TextView) findViewById(R.id.printerStatus);
        TextView printerSupply = (TextView) findViewById(R.id.printerSupply);
        TextView printerYNumber = (TextView) findViewById(R.id.printerYNumber);
        TextView printerSupplyRemaining = (TextView) findViewById(R.id.printerSupplyRemaining);
        TextView printerSupplyDimensions = (TextView) findViewById(R.id.printerSupplyDimensions);
        TextView printerRibbon = (TextView) findViewById(R.id.printerRibbon);
        TextView printerRibbonRemaining = (TextView) findViewById(R.id.printerRibbonRemaining);
        TextView printerBattery = (TextView) findViewById(R.id.printerBattery);

        // no ribbon info is shown for the M211
        if (getIntent().getStringExtra("PRINTER_MODEL").equals("M211")) {
            printerRibbon.setVisibility(View.GONE);
            printerRibbonRemaining.setVisibility(View.GONE);
        }

        // String.format renders a missing extra as the text null, for example "Name: null".
        printerName.setText(String.format("Name: %s", getIntent().getStringExtra("PRINTER_NAME")));
        printerStatus.setText(String.format("Status: %s", getIntent().getStringExtra("PRINTER_STATUS")));
        printerSupply.setText(String.format("Supply: %s", getIntent().getStringExtra("PRINTER_SUPPLY")));
        printerYNumber.setText(String.format("Y Number: %s", getIntent().getStringExtra("Y_NUMBER")));
        printerSupplyRemaining.setText(String.format("Supply Remaining Percentage: %s", getIntent().getStringExtra("PRINTER_SUPPLY_LEFT")));
        printerSupplyDimensions.setText(String.format("Supply Dimensions: %s", getIntent().getStringExtra("SUPPLY_DIMENSIONS")));
        // These two rows are still filled for an M211 but stay hidden.
        printerRibbon.setText(String.format("Ribbon: %s", getIntent().getStringExtra("PRINTER_RIBBON")));
        printerRibbonRemaining.setText(String.format("Ribbon Remaining Percentage: %s", getIntent().getStringExtra("PRINTER_RIBBON_LEFT")));
        printerBattery.setText(String.format("Battery: %s", getIntent().getStringExtra("BATTERY_LEVEL")));
    }

    /**
     * Ends this activity; the View argument is never read.
     */
    public void doneWithDetails(View view) {
        finish();
    }
}
