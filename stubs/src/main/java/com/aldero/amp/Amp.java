package com.aldero.amp;

import com.aldero.osgiagent.impl.devices.AbstractChildDevice;
import com.aldero.osgiagent.impl.devices.DevicesManager;
import com.aldero.osgiagent.model.Parameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for amp, the link to the child devices (hardware, not here). It reads the devices from
 * stubs/devices.properties, or the file that the system property osgiagent.devices names:
 * "ID.active" (true or false), "ID.PARAMETER_ID" = value, "ID.readonly" = parameter ids, comma
 * separated. Each device keeps its values in memory.
 */
public class Amp {
	
	private static final Logger log = LoggerFactory.getLogger(Amp.class);
	
	public static final String DEVICES_FILE_PROPERTY = "osgiagent.devices";
	
	private static final String ACTIVE_SUFFIX = ".active";
	
	private final DevicesManager devManager;
	
	public Amp(DevicesManager devManager) {
		this.devManager = devManager;
	}
	
	/** Attaches every device of the file to the DevicesManager. */
	public void start() {
		String file = System.getProperty(DEVICES_FILE_PROPERTY, "stubs/devices.properties");
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			log.error("Cannot read devices file {}: {}", file, e.getMessage());
			return;
		}
		for (String key : new TreeSet<>(props.stringPropertyNames())) {
			if (key.endsWith(ACTIVE_SUFFIX)) {
				String id = key.substring(0, key.length() - ACTIVE_SUFFIX.length());
				devManager.addDevice(new AmpDevice(id, Boolean.parseBoolean(props.getProperty(key).trim()), props));
			}
		}
	}
	
	/** Takes the link down: its devices turn inactive. */
	public void stop() {
		for (AbstractChildDevice d : devManager.getDevices()) {
			d.setActive(false);
		}
		log.info("amp stopped");
	}
	
	private static final class AmpDevice extends AbstractChildDevice {
		
		private final Map<Integer, String> values = new ConcurrentSkipListMap<>();
		private final Set<String> readOnly;
		
		AmpDevice(String id, boolean active, Properties props) {
			super(id, active);
			for (String key : props.stringPropertyNames()) {
				String paramId = key.startsWith(id + ".") ? key.substring(id.length() + 1) : "";
				if (paramId.matches("\\d+")) {
					values.put(Integer.valueOf(paramId), props.getProperty(key).trim());
				}
			}
			readOnly = new HashSet<>(Arrays.asList(props.getProperty(id + ".readonly", "").split("\\s*,\\s*")));
		}
		
		@Override
		protected Collection<Parameter> readParameters() {
			Collection<Parameter> params = new ArrayList<>();
			for (Map.Entry<Integer, String> e : values.entrySet()) {
				params.add(new Parameter(e.getKey(), e.getValue()));
			}
			return params;
		}
		
		@Override
		protected Parameter readParameter(int parameterId) {
			String value = values.get(parameterId);
			return value == null ? null : new Parameter(parameterId, value);
		}
		
		@Override
		protected boolean isWriteable(int parameterId) {
			return readOnly.contains(String.valueOf(parameterId)) == false;
		}
		
		@Override
		protected void writeParameter(Parameter parameter) {
			values.put(parameter.parameterId, parameter.value);
		}
	}
}
