package appservice;

import android.app.Service;

import measurement.MeasurementLogger;

/** Helps a measurement service; the service implements {@link measurement.ServiceCallbacks}. */
public final class ServiceHelper {
    public final Service service;
    private final MeasurementLogger logger = new MeasurementLogger();

    public ServiceHelper(Service service) {
        this.service = service;
    }

    public MeasurementLogger getLogger() {
        return logger;
    }
}
