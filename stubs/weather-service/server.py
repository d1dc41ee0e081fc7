#!/usr/bin/env python3
"""STAND-IN for the weather web service (search, time zone and weather requests, XML answers).

Answers from the data files beside it: places.json (places with their country, region, position,
population, UTC offset and the IP ranges they serve) and weather.json (readings: current
conditions and five forecast days, each for a position). A search matches place names, or the
places whose IP ranges hold the address searched. Local time is the clock's UTC time moved by the
nearest place's offset; weather is the reading nearest the position asked. Also serves the files
of wallpapers/. Usage: server.py [port] (default 8765).
"""
import ipaddress, json, os, sys
from datetime import datetime, timedelta, timezone
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
PLACES = json.load(open(os.path.join(HERE, "places.json")))
READINGS = json.load(open(os.path.join(HERE, "weather.json")))


def xml(tag, body):
    return f"<{tag}>{body}</{tag}>"


def fields(values):
    return "".join(xml(k, escape(str(v))) for k, v in values.items())


def error(message):
    return xml("data", xml("error", xml("msg", message)))


def nearest(items, query):
    lat, lon = (float(x) for x in query.split(","))
    return min(items, key=lambda i: (i["latitude"] - lat) ** 2 + (i["longitude"] - lon) ** 2)


def local_now(place):
    return datetime.now(timezone.utc) + timedelta(hours=place["offset"])


def search(query, count):
    try:
        address = ipaddress.ip_address(query)
        found = [p for p in PLACES if any(address in ipaddress.ip_network(r) for r in p["ip_ranges"])]
    except ValueError:
        found = [p for p in PLACES if query.lower() in p["name"].lower()]
    found = sorted(found, key=lambda p: -p["population"])[:count]
    if not found:
        return error("Unable to find any matching weather location to the query submitted!")
    return xml("search_api", "".join(xml("result", fields({
        "areaName": p["name"], "country": p["country"], "region": p["region"], "latitude": p["latitude"],
        "longitude": p["longitude"], "population": p["population"]}) + xml("timezone", fields({"offset": p["offset"]})))
        for p in found))


def time_zone(query):
    place = nearest(PLACES, query)
    lat, lon = query.split(",")
    return xml("data", xml("request", fields({"type": "LatLon", "query": f"Lat {lat} and Lon {lon}"}))
               + xml("time_zone", fields({"localtime": local_now(place).strftime("%Y-%m-%d %H:%M"), "utcOffset": place["offset"]})))


def fahrenheit(celsius):
    return round(celsius * 9 / 5 + 32)


def miles(kmph):
    return round(kmph / 1.609344)


def weather(query, days):
    reading, place = nearest(READINGS, query), nearest(PLACES, query)
    lat, lon = query.split(",")
    now = reading["current"]
    body = xml("request", fields({"type": "LatLon", "query": f"Lat {lat} and Lon {lon}"}))
    body += xml("current_condition", fields({
        "observation_time": now["observation_time"], "temp_C": now["temp_C"], "temp_F": fahrenheit(now["temp_C"]),
        "weatherCode": now["code"], "windspeedMiles": miles(now["wind_kmph"]), "windspeedKmph": now["wind_kmph"],
        "winddirDegree": now["wind_degree"], "winddir16Point": now["wind_dir"], "precipMM": now["precip_mm"],
        "humidity": now["humidity"], "visibility": now["visibility"], "pressure": now["pressure"], "cloudcover": now["cloudcover"]}))
    today = local_now(place).date()
    for i, day in enumerate(reading["days"][:days]):
        body += xml("weather", fields({
            "date": (today + timedelta(days=i)).isoformat(), "tempMaxC": day["max_C"], "tempMaxF": fahrenheit(day["max_C"]),
            "tempMinC": day["min_C"], "tempMinF": fahrenheit(day["min_C"]), "windspeedMiles": miles(day["wind_kmph"]),
            "windspeedKmph": day["wind_kmph"], "winddirection": day["wind_dir"], "winddir16Point": day["wind_dir"],
            "winddirDegree": day["wind_degree"], "weatherCode": day["code"]}))
    return xml("data", body)


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=HERE, **kwargs)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/wallpapers/"):
            return super().do_GET()
        args = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            if not args.get("key"):
                answer = error("A key is needed.")
            elif url.path.endswith("/search.ashx"):
                answer = search(args.get("q", ""), int(args.get("num_of_results", 10)))
            elif url.path.endswith("/tz.ashx"):
                answer = time_zone(args["q"])
            elif url.path.endswith("/weather.ashx"):
                answer = weather(args["q"], int(args.get("num_of_days", 5)))
            else:
                return self.send_error(404)
        except (KeyError, ValueError):
            answer = error("The query is not a position.")
        data = ('<?xml version="1.0" encoding="UTF-8"?>' + answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
