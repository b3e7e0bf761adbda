<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
<channel>
<title>Consejo del día</title>
<link>http://www.medportal-es.example/consejo-del-dia</link>
<item>
<title>Beba suficiente agua</title>
<description><![CDATA[<p>Beba al menos <b>dos litros</b> de agua al día, más si hace calor o hace deporte.</p>]]></description>
</item>
</channel>
</rss>
