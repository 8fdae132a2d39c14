/*
 * Shows a screen that lists nearby label printers and lets the user pick a raw-resource template
 * or image, preview it with typed text, and print, cut or feed. Discovery and connection go
 * through MainPresenter, which reports back through the MainInterface callbacks. A background
 * thread polls the presenter's discovered printers every five seconds and rebuilds the list. The
 * selected resource leaves either bitmap set (an image) or template set with bitmap null, and
 * preview and print branch on that. The scanStopped flag is shared by the UI thread and the
 * polling thread, and it gates restarts of polling.
 */
package com.example.garderio;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.api.templates.TemplateObjectType;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.templateinterface.TemplateFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MainInterface, PrinterUpdateListener {
    /**
     * Created at field initialisation with this activity as both arguments; results such as
     * template names and printer details come back through the MainInterface methods below.
     */
    private final MainPresenter presenter = new MainPresenter(this, this);

    private EditText messageEditText;

    private Button disconnectButton;
    private Button previewButton;
    private Button printButton;
    private Button cutButton;
    private Button feedButton;
    private Button stopDiscoveryButton;
    private Button startDiscoveryButton;

    private ListView listView;

    private Spinner templatesSpinner;

    private ProgressBar progressBar;
    private ImageView preview;

    /**
     * Spinner entries, one per raw resource, filled by getAllTemplateNames before the spinner's
     * adapter wraps this list.
     */
    private final List<String> fileList = new ArrayList<>();
    private PrinterDiscovery discovery;
    private PrinterDetails printerDetails;
    private String templateName;

    /**
     * Printers and their display strings are appended together in getFoundPrinters, so both lists
     * grow in the same order; a string such as "Printer1 (Wifi)" is the key that prevents
     * duplicates.
     */
    private final List<DiscoveredPrinterInformation> foundPrinters = new ArrayList<>();
    private List<String> foundPrintersNames = new ArrayList<>();

    /**
     * Written on the UI thread and read by the polling thread, hence volatile; once true, the
     * polling loop ends after its current five-second sleep.
     */
    private volatile boolean scanStopped = false;
    private boolean permissionGrantedFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // discovery stays null until the presenter hands it over through sendPrintDiscovery, so
        // lifecycle events before that are not forwarded.
        if (discovery != null) discovery.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (discovery != null) discovery.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling thread, which would otherwise keep posting list refreshes after the
        // activity is gone.
        scanStopped = true;
        if (discovery != null) discovery.onDestroy();
    }

    public void init(){
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        disconnectButton = (Button) findViewById(R.id.disconnectButton);
        previewButton = (Button) findViewById(R.id.previewButton);
        printButton = (Button) findViewById(R.id.printButton);
        cutButton = (Button) findViewById(R.id.cutLabelButton);
        feedButton = (Button) findViewById(R.id.feedButton);
        stopDiscoveryButton = (Button) findViewById(R.id.stopDiscoveryButton);
        startDiscoveryButton = (Button) findViewById(R.id.startDiscoveryButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        preview = (ImageView) findViewById(R.id.previewBitmap);
        templatesSpinner = (Spinner) findViewById(R.id.templatesSpinner);
        listView = (ListView) findViewById(R.id.printersListView);
        // The flag is cleared before the request, so permissions are asked for automatically only
        // on the first launch; later launches keep whatever was granted then.
        prefs = getSharedPreferences(
                "BRADY_ANDROID_SDK", MODE_PRIVATE);

        if (prefs.getBoolean("FIRST_RUN", true)) {
            prefs.edit().putBoolean("FIRST_RUN", false).apply();
            requestAllPermissions();
        }

        // Discovery is set up before initializeListView, because that call starts the polling
        // thread that reads the presenter's discovered printers.
        presenter.setupPrinterDiscovery();
        initializeSpinner();
        initializeListView();

        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touching the text field discards any rendered preview, so an edited message
                // needs a fresh preview; the recycled bitmap is detached from the view right away.
                if (bitPreview != null) {
                    bitPreview.recycle();
                }
                bitPreview = null;
                preview.setImageBitmap(bitPreview);
            }
        });

        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same reset when the field gains or loses focus.
                if (bitPreview != null) {
                    bitPreview.recycle();
                }
                bitPreview = null;
                preview.setImageBitmap(bitPreview);
            }
        });
    }

    /**
     * Requests are made only when at least one of the four checked permissions is missing. Below
     * Android 12 (S), the Bluetooth scan and connect permissions are not requested, and coarse
     * location is asked for instead. Request code 0 pairs with onRequestPermissionsResult.
     */
    private void requestAllPermissions(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            // A permission is not granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH}, 0);
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH}, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults decides. On Android 12+ that entry is
        // BLUETOOTH_CONNECT, so the start button appears even if the later permissions were
        // refused.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDiscoveryButton.setVisibility(View.VISIBLE);
                    System.out.println("PERMISSION GRANTED");
                }
            }
        }
    }

    private void initializeSpinner(){
        // Must run before the adapter is built, since the adapter wraps fileList.
        getAllTemplateNames();

        // Create an adapter array strings to populate the dropdown.
        ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileList);
        dropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        templatesSpinner.setAdapter(dropdownAdapter);
        templatesSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                        String selected = templatesSpinner.getSelectedItem().toString();
                        // The resource name is the entry up to its first dot, so "label.BWT" gives
                        // "label"; the extension then picks how the stream is read.
                        InputStream inputStream = getResources().openRawResource(getResources().getIdentifier(selected.split("[.]")[0], "raw", getPackageName()));
                        // Template files clear bitmap, which previewTemplate and printToPrinter
                        // take as the signal to use template; any other resource is decoded as an
                        // image, and template keeps its previous value.
                        if(selected.endsWith(".BWS") || selected.endsWith(".BWT")){
                            bitmap = null;
                            template = TemplateFactory.getTemplate(inputStream, MainActivity.this);
                            TemplateObjectData[] templateData = template.getTemplateData();
                            // Each object overwrites the field, so the field ends up holding the
                            // last object's value.
                            for (TemplateObjectData textObject : templateData) {
                                messageEditText.setText(textObject.getValue());
                            }
                        }
                        else{
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                        try {
                            // Closed after either branch has finished reading the stream.
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    };

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );
    }

    private void initializeListView(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                System.out.println("LIST ITEM SELECTED: " + position);
                for(DiscoveredPrinterInformation discoveredPrinter : foundPrinters){
                    String listText = listView.getItemAtPosition(position).toString();
                    // The type is the text after the last space, so "Printer1 (BLE)" gives
                    // "(BLE)". A printer gets a connect call when its name occurs in the row and
                    // its class matches that tag, and every printer that passes both tests is
                    // called.
                    String type = listText.substring(listText.lastIndexOf(' ') + 1);
                    if(listText.contains(discoveredPrinter.getName())){
                        if(type.equals("(BLE)") && discoveredPrinter instanceof BleGenericPrinterInformation){
                            presenter.connectToPrinter(discoveredPrinter, MainActivity.this, true);
                        }
                        else if(type.equals("(Bluetooth)") && discoveredPrinter instanceof BluetoothPrinterInformation){
                            presenter.connectToPrinter(discoveredPrinter, MainActivity.this, true);
                        }
                        else if (type.equals("(Wifi)") && discoveredPrinter instanceof WifiPrinterInformation){
                            presenter.connectToPrinter(discoveredPrinter, MainActivity.this, true);
                        }
                    }
                }
            }

        });
        // Polling starts once per onCreate, after the click handler is in place.
        startDiscoveryScan();

    }

    private void startDiscoveryScan(){
        // Polls every 5 seconds on a background thread until scanStopped is set. The printer
        // list and adapter are refreshed on the UI thread.
        Thread updateListView = new Thread(){
            public void run(){
                while(!scanStopped){
                    runOnUiThread(MainActivity.this::getFoundPrinters);
                    try {
                        // An interrupt is only logged and the loop goes on, so only scanStopped
                        // ends it.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Each call starts a separate thread; callers restart polling only after scanStopped was
        // set, which is what ended the previous loop.
        updateListView.start();
    }

    private void getAllTemplateNames(){
        // Every field of the generated R.raw class is treated as a selectable resource.
        for (Field field : R.raw.class.getFields()) {
            presenter.getTemplate(getResources().getIdentifier(field.getName(), "raw", getPackageName()));
            // templateName is set only by the getTemplate callback, so the entry added is whatever
            // that callback last stored by the time presenter.getTemplate returns.
            fileList.add(templateName);
        }
    }

    public void previewTemplate(View view) {
        try {
            // A null bitmap means a template was chosen; if no template has been loaded, template
            // is null as well, and the catch below shows the failure toast.
            if (bitmap == null) {
                Hashtable<String, String> editTextsAsDictionary = new Hashtable<>();
                for (TemplateObjectData textObject : template.getTemplateData()) {
                    if (textObject.getTemplateObjectType() == TemplateObjectType.Text) {
                        // Every Text object receives the same single message from the edit field.
                        editTextsAsDictionary.put(textObject.getName(), messageEditText.getText().toString());
                        textObject.setValue(editTextsAsDictionary.get(textObject.getName()));
                    }
                }
                double dotsPerInch = 96;
                // The preview is fitted to the view's shorter side, so a 400 by 300 view gives
                // 300; before layout both sizes are 0.
                double availablePixels = Math.min(preview.getWidth(), preview.getHeight());
                int rotationNumber = 0;

                bitPreview = template.getPreview(rotationNumber, dotsPerInch, availablePixels);
                preview.setImageBitmap(bitPreview);
            } else {
                preview.setImageBitmap(bitmap);
            }
            // Printing is enabled only once a preview call has finished without throwing.
            printButton.setEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
            showToast("Preview could not be rendered");
        }
    }

    public void disconnectFromPrinter(View view){
        // Without a connection, this does nothing.
        if(printerDetails != null) {
            printerDetails.disconnect();
            try {
                runOnUiThread(() -> {
                    disconnectButton.setVisibility(View.INVISIBLE);
                    feedButton.setEnabled(false);
                    previewButton.setEnabled(false);
                    cutButton.setEnabled(false);
                    printButton.setEnabled(false);
                    preview.setImageBitmap(null);
                });
                // Discovery is set up again after a disconnect, and polling restarts only if it
                // had been stopped.
                presenter.setupPrinterDiscovery();
                if (scanStopped) {
                    scanStopped = false;
                    startDiscoveryScan();
                }
            }catch (Exception e){
                e.printStackTrace();
                showToast("Discovery could not be restarted");
            }
        }
    }

    public void printToPrinter(View view) {
        // Same test as in previewTemplate: null bitmap means print the template, otherwise print
        // the image.
        if(bitmap == null) {
            presenter.print(template);
        }else {
            presenter.print(bitmap);
        }
    }

    public void stopDiscovery(View view){
        presenter.stopDiscovery();
        // The poll thread finishes after its current sleep, and the start button is shown so
        // discovery can be restarted.
        scanStopped = true;
        startDiscoveryButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void PrinterUpdate(List<PrinterProperties> list) {
        for(PrinterProperties property : list){
            PrinterProperties batteryLevel = PrinterProperties.CurrentStatus;
        }
    }

    @Override
    public void getTemplate(String templateName) {
        // Read by getAllTemplateNames straight after each presenter.getTemplate call.
        this.templateName = templateName;
    }

    @Override
    public void setPrinterDetails(PrinterDetails printerDetails, boolean showDetailPage) {
        // Stored before the extras are built, so disconnect still has a handle even if building
        // them throws.
        this.printerDetails = printerDetails;

        try {
            Intent i = new Intent(MainActivity.this, PrinterActivity.class);

            i.putExtra("PRINTER_MODEL", printerDetails.getPrinterModel());
            i.putExtra("PRINTER_NAME", printerDetails.getPrinterName());
            // Any getter that throws here, for example on a null percentage, jumps to the catch,
            // so no buttons are enabled and the detail page is not opened.
            i.putExtra("BATTERY_LEVEL", Integer.toString(printerDetails.getBatteryLevelPercentage().intValue()));
            i.putExtra("PRINTER_STATUS", printerDetails.getPrinterStatus().name() + " (" + printerDetails.getConnectionType() + ")");

            i.putExtra("PRINTER_SUPPLY", printerDetails.getSupplyName());
            i.putExtra("Y_NUMBER", printerDetails.getYNumber());
            i.putExtra("PRINTER_SUPPLY_LEFT", Integer.toString(printerDetails.getSupplyRemainingPercentage().intValue()));
            i.putExtra("SUPPLY_DIMENSIONS", printerDetails.getSupplyDimensions());

            i.putExtra("PRINTER_RIBBON", printerDetails.getRibbonName());
            i.putExtra("PRINTER_RIBBON_LEFT", Integer.toString(printerDetails.getRibbonRemainingPercentage().intValue()));

            runOnUiThread(() -> {
                previewButton.setEnabled(true);
                // Cut and feed are enabled only for these two models.
                if(printerDetails.getPrinterModel().equals("M211") || printerDetails.getPrinterModel().equals("M511")) {
                    cutButton.setEnabled(true);
                    feedButton.setEnabled(true);
                }
                disconnectButton.setVisibility(View.VISIBLE);
                disconnectButton.setEnabled(true);
                stopDiscoveryButton.setEnabled(true);
                // A green disconnect button marks a connection whose details were all read; the
                // catch below turns it red.
                disconnectButton.setBackgroundColor(Color.GREEN);
            });

            if(showDetailPage) {
                startActivity(i);
            }
        }catch (Exception e){
            System.out.println("PRINTER DETAILS ARE NOT COMPLETE!");
            runOnUiThread(() -> {
                disconnectButton.setBackgroundColor(Color.RED);
            });

            // When the presenter lists no discovered printers, the start button is shown so
            // discovery can be started again.
            if(presenter.getDiscoveredPrinterNames().isEmpty()){

                runOnUiThread(() -> {
                    startDiscoveryButton.setVisibility(View.VISIBLE);
            });

            }

        }

    }

    @Override
    public void showProgress() {
        runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideProgress() {
        runOnUiThread(() -> progressBar.setVisibility(View.INVISIBLE));
    }

    @Override
    public void sendPrintDiscovery(PrinterDiscovery printerDiscovery) {
        // Kept so that onResume, onPause and onDestroy can forward to it.
        discovery = printerDiscovery;
    }

    @Override
    public void showToast(String toast) {
        // Posted to the UI thread so that it can be called from any thread.
        runOnUiThread(
                ()-> {
                    Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
                }
        );
    }

    public void cutLabel(View view) {
        presenter.cutLabel();
    }

    public void feedLabel(View view) {
        presenter.feed();
    }

    public void startDiscovery(View view) {
        presenter.setupPrinterDiscovery();
        startDiscoveryButton.setVisibility(View.INVISIBLE);
        // Polling restarts only if Stop discovery ended it.
        if (scanStopped) {
            scanStopped = false;
            startDiscoveryScan();
        }
    }

    /**
     * Called on the UI thread by the poll loop. Each printer is added once per name and transport
     * tag, and printers of any other class are skipped.
     */
    public void getFoundPrinters(){
        for(DiscoveredPrinterInformation discoveredPrinter : presenter.getDiscoveredPrinterNames()){
            if(discoveredPrinter instanceof BleGenericPrinterInformation){
                if(!foundPrintersNames.contains(discoveredPrinter.getName() + " (BLE)")){
                    foundPrintersNames.add(discoveredPrinter.getName() + " (BLE)");
                    foundPrinters.add(discoveredPrinter);
                }
            }else if(discoveredPrinter instanceof BluetoothPrinterInformation){
                if(!foundPrintersNames.contains(discoveredPrinter.getName() + " (Bluetooth)")){
                    foundPrintersNames.add(discoveredPrinter.getName() + " (Bluetooth)");
                    foundPrinters.add(discoveredPrinter);
                }
            }else if(discoveredPrinter instanceof WifiPrinterInformation){
                if(!foundPrintersNames.contains(discoveredPrinter.getName() + " (Wifi)")){
                    foundPrintersNames.add(discoveredPrinter.getName() + " (Wifi)");
                    foundPrinters.add(discoveredPrinter);
                }
            }
        }
        if(foundPrintersNames != null) {
            // A new adapter is built on every poll over the same name list, with every row drawn
            // in green.
            ArrayAdapter<String> printersListAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, foundPrintersNames) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);

                    textView.setTextColor(Color.GREEN);

                    return view;
                }
            };

            // When the call comes from the polling loop this already runs on the UI thread, and
            // runOnUiThread then runs it immediately.
            runOnUiThread(() -> listView.setAdapter(printersListAdapter));
        }
    }

    private SharedPreferences prefs;
    /**
     * Set for image resources and null for templates; both previewTemplate and printToPrinter
     * branch on it.
     */
    private Bitmap bitmap;
    /**
     * Last rendered template preview; it is recycled and cleared when the text field is touched or
     * its focus changes.
     */
    private Bitmap bitPreview;
    private Template template;
}
